package com.km.snappyphotostickers.stickers.model;

import android.graphics.Bitmap;

/**
 * A layer entry of a sticker view: its index and a small thumbnail of its sticker.
 */
public class Layer {

    private int index;
    private Bitmap thumbnail;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
