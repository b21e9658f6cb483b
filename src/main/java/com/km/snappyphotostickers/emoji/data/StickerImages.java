/*
 * Holds a fixed, ordered set of sticker images, each created by passing a drawable resource id to
 * Emoji.of when the class is initialized.
 */
package com.km.snappyphotostickers.emoji.data;

import com.km.snappyphotostickers.R;

/**
 * Serves only as a static holder and has no instance state.
 */
public class StickerImages {

    /**
     * Holds thirty-six entries grouped by drawable family: five each of dognose, dogears, glasses
     * and rainbow, then flower_band_001 to 008 and funny_face_14 to 21. Array position is the only
     * ordering, so inserting an entry shifts the index of every later one.
     */
    public static final Emoji[] stickers = {
            Emoji.of(R.drawable.dognose),
            Emoji.of(R.drawable.dognose2),
            Emoji.of(R.drawable.dognose3),
            Emoji.of(R.drawable.dognose4),
            Emoji.of(R.drawable.dognose5),
            Emoji.of(R.drawable.dogears),
            Emoji.of(R.drawable.dogears2),
            Emoji.of(R.drawable.dogears3),
            Emoji.of(R.drawable.dogears4),
            Emoji.of(R.drawable.dogears5),
            Emoji.of(R.drawable.glasses),
            Emoji.of(R.drawable.glasses2),
            Emoji.of(R.drawable.glasses3),
            Emoji.of(R.drawable.glasses4),
            Emoji.of(R.drawable.glasses5),
            Emoji.of(R.drawable.rainbow),
            Emoji.of(R.drawable.rainbow2),
            Emoji.of(R.drawable.rainbow3),
            Emoji.of(R.drawable.rainbow4),
            Emoji.of(R.drawable.rainbow5),
            Emoji.of(R.drawable.flower_band_001),
            Emoji.of(R.drawable.flower_band_002),
            Emoji.of(R.drawable.flower_band_003),
            Emoji.of(R.drawable.flower_band_004),
            Emoji.of(R.drawable.flower_band_005),
            Emoji.of(R.drawable.flower_band_006),
            Emoji.of(R.drawable.flower_band_007),
            Emoji.of(R.drawable.flower_band_008),
            Emoji.of(R.drawable.funny_face_14),
            Emoji.of(R.drawable.funny_face_15),
            Emoji.of(R.drawable.funny_face_16),
            Emoji.of(R.drawable.funny_face_17),
            Emoji.of(R.drawable.funny_face_18),
            Emoji.of(R.drawable.funny_face_19),
            Emoji.of(R.drawable.funny_face_20),
            Emoji.of(R.drawable.funny_face_21)

    };

}
