package com.km.snappyphotostickers.stickers.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

/**
 * A bitmap sticker cut along a path, drawn and moved like the others.
 */
public class PathSticker extends BitmapSticker {

    public PathSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }
}
