package com.km.snappyphotostickers.stickers.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

/**
 * A second kind of bitmap sticker, drawn and moved like the others.
 */
public class BitmapSticker2 extends BitmapSticker {

    public BitmapSticker2(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }
}
