package com.km.snappyphotostickers.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A movable text label. Its hit box width comes from the measured text, not from the width field.
 */
public class TextItem{
    TouchController.GestureHandler source;
    public String text;
    public int color;

    private float centerX, centerY;
    private float scaleX, scaleY;
    private float rotation;

    //bounds of the text on screen
    private float left, right, top, bottom;
    //bit 2 set: use separate x and y scale instead of the uniform one
    private int flags;

    private int height, width;
    private int screenLong, screenShort;

    private Paint paint;

    private float textSize;

    private boolean mirrored;


    public boolean setFromPattern(TouchController.GestureHandler source) {
        this.source = source;
        return setTransform(source.getCenterX(), source.getCenterY(),
                (flags & 2) != 0 ? source.getScaleX() : source.getScale(),
                (flags & 2) != 0 ? source.getScaleY() : source.getScale(),
                source.getRotation());
    }

    private boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        float halfWidth = width / 2 * scaleX;
        float halfHeight = height / 2 * scaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        if (left > screenLong - 100 || right < 100 || top > screenShort - 100 || bottom < 100) {
            return false;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;

        // The font size follows scaleX, falls back to scaleY when scaleX is 0, and falls back to 1
        // when both are 0.
        getPaint().setTextSize(textSize * (scaleX == 0 ? (scaleY == 0 ? 1 : scaleY) : scaleX));
        // right is measured at the new font size, so contains() matches the drawn text width.
        this.right = left + getPaint().measureText(text);
        this.bottom = bottom;

        return true;
    }

    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public void draw(Canvas canvas) {
        canvas.save();

        // The pivot uses right from before the re-measure below, so it reflects the last transform
        // or draw.
        float centerX = (right + left) / 2, centerY = (bottom + top) / 2;

        getPaint().setColor(color);
        right = left + getPaint().measureText(text);

        canvas.translate(centerX, centerY);
        canvas.rotate(rotation * 180 / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        // bottom is used as the text baseline.
        canvas.drawText(text, left, bottom, getPaint());
        canvas.restore();
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public Paint getPaint() {
        return paint;
    }

    public boolean isMirrored() {
        return mirrored;
    }
}
