package com.km.snappyphotostickers.stickers.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

/**
 * An image sticker picked from the sticker grid or the emoji panel.
 */
public class ImageSticker extends BitmapSticker {

    public ImageSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }
}
