/*
 * A movable text label: it keeps a center, scales, a rotation and bounds, and draws itself rotated
 * about the center of those bounds. Its base size is measured at text size 60 in the constructor.
 * setFromPattern feeds a sticker transform to setTransform, which scales the text size and
 * measures the width again. The screen size used by the 100 px edge check is read once, from the
 * system display metrics.
 */
package com.km.snappyphotostickers.sticker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

public class TextItem{
    BitmapSticker.StickerTransform source;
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
    private int screenWidth, screenHeight;

    private Paint paint;

    private float textSize;

    private boolean mirrored;
    private boolean active;

    /**
     * A white label at text size 60, sized by its measured text, moved within the device screen.
     */
    public TextItem(String text) {
        this.text = text;
        color = Color.WHITE;
        textSize = 60;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        width = (int) paint.measureText(text);
        height = (int) (paint.descent() - paint.ascent());
        // Raw system metrics, read once, so a later orientation change is not reflected in the
        // edge check.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Sets the flags; bit 2 selects separate x and y scales.
     */
    public void setMode(int mode) {
        flags = mode;
    }

    /**
     * flags starts at 0, so both scales come from getScaleX until setMode sets bit 2.
     */
    public boolean setFromPattern(BitmapSticker.StickerTransform source) {
        this.source = source;
        return setTransform(source.getX(), source.getY(),
                (flags & 2) != 0 ? source.getScaleY() : source.getScaleX(),
                (flags & 2) != 0 ? source.getPivotScale() : source.getScaleX(),
                source.getRotationAngle());
    }

    private boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        // Integer division of width and height, as in FilterItem.
        float halfWidth = width / 2 * scaleX;
        float halfHeight = height / 2 * scaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        // Same rule as FilterItem: the bounds must reach 100 px into the screen from each edge, or
        // nothing changes.
        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100) {
            return false;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;

        // The font size follows scaleX, or scaleY when scaleX is 0, or 1 when both are 0: scaleX 0
        // and scaleY 1.5 give 90.
        getPaint().setTextSize(textSize * (scaleX == 0 ? (scaleY == 0 ? 1 : scaleY) : scaleX));
        // right is taken from the width at the new font size instead of the halfWidth estimate;
        // bottom keeps the estimate.
        this.right = left + getPaint().measureText(text);
        this.bottom = bottom;

        return true;
    }

    /**
     * Inclusive, unrotated bounds test.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public void draw(Canvas canvas) {
        canvas.save();

        float centerX = (right + left) / 2, centerY = (bottom + top) / 2;

        getPaint().setColor(color);
        // right follows the paint's current text size, so the rotation center above uses the value
        // from the last setTransform.
        right = left + getPaint().measureText(text);

        canvas.translate(centerX, centerY);
        canvas.rotate(rotation * 180 / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        // bottom is the text baseline, so descenders are drawn below the bounds.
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

    public boolean isActive() {
        return active;
    }
}
