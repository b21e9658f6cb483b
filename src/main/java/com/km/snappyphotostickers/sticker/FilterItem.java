/*
 * A bitmap sticker that can be moved, scaled and rotated on screen: it keeps a center, scales, a
 * rotation in radians and axis-aligned bounds. place must run first, because it sets the bitmap
 * size, screen size and position that setTransform reads. setTransform, also reached through
 * setFromPattern, accepts a transform only if its bounds reach at least 100 px into the screen
 * from every edge. draw paints the bitmap into those bounds, rotated about their center, with an
 * optional frame behind it.
 */
package com.km.snappyphotostickers.sticker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

public class FilterItem {
    private Bitmap bitmap;
    private boolean firstPlacement;
    private int screenWidth, screenHeight, bitmapWidth, bitmapHeight;
    /**
     * Top-left corner used on first placement: x at index 0, y at index 1.
     */
    int [] position;

    //transform
    private float centerX, centerY;
    private float scaleX, scaleY;
    private float rotation;

    //bounds of the item on screen
    private float left, right, top, bottom;
    //bit 2 set: use separate x and y scale instead of the uniform one
    private int flags = 1;

    private boolean shadowEnabled;
    /**
     * How far in px the shadow frame reaches past each side of the bounds.
     */
    private int shadowRadius = 12;
    private int alpha = 255;
    private int shadowColor = Color.WHITE;
    private Paint paint = new Paint();
    private int shadowStyle = 0;
    private boolean mirrored;
    private boolean active;


    public FilterItem(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        firstPlacement = true;
        updateScreenSize(res);
    }

    private void updateScreenSize(Resources res){
        DisplayMetrics dm = res.getDisplayMetrics();
        // In landscape screenWidth is the larger display side, in portrait the smaller one. For
        // example, 1080x1920 in portrait gives screenWidth 1080 and screenHeight 1920.
        screenWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Screen size is read again here, so a call after an orientation change checks against the new
     * dimensions.
     */
    public void place(Resources res, int[] position) {
        updateScreenSize(res);
        this.position = position;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float centerX;
        float centerY;
        float scaleX;
        float scaleY;

        if (firstPlacement) {
            // The center lands at least 100 px from each edge: with screenWidth 1080, centerX
            // falls in [100, 980).
            centerX = 100 + (float) (Math.random() * (screenWidth - 200));
            centerY = 100 + (float) (Math.random() * (screenHeight - 200));
            // The scale ranges from 0.2 up to 0.2 + 0.3 × ratio of the largest screen side to the
            // largest bitmap side. A 1920 px screen and a 480 px bitmap give a ratio of 4, so the
            // scale falls in [0.2, 1.4).
            scaleX = scaleY = (float) ((float) Math.max(screenWidth, screenHeight) / Math.max(bitmapWidth, bitmapHeight) * Math.random() * 0.3 + 0.2);
        } else {
            centerX = this.centerX;
            centerY = this.centerY;
            scaleX = this.scaleX;
            scaleY = this.scaleY;
            // Pulls a stored item back when its bounds lie past the 100 px margin: right at 50
            // moves centerX to 100.
            if (right < 100)
                centerX = 100;
            else if (left > screenWidth - 100)
                centerX = screenWidth - 100;
            if (bottom < 100)
                centerY = 100;
            else if (top > screenHeight - 100)
                centerY = screenHeight - 100;
        }
        // Rotation is reset to 0 on every place.
        setTransform(centerX, centerY, scaleX, scaleY, 0);
    }

    /**
     * With flags at its initial 1, bit 2 is clear, so both scales come from getScaleX.
     */
    public boolean setFromPattern(BitmapSticker.StickerTransform source) {
        return setTransform(source.getX(), source.getY(),
                (flags & 2) != 0 ? source.getScaleY() : source.getScaleX(),
                (flags & 2) != 0 ? source.getPivotScale() : source.getScaleX(),
                source.getRotationAngle());
    }

    public boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        // bitmapWidth / 2 is integer division. Width 101 at scale 2 gives halfWidth 100, not 101.
        float halfWidth = bitmapWidth / 2 * scaleX;
        float halfHeight = bitmapHeight / 2 * scaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        // On rejection nothing is stored and firstPlacement stays set. With screenWidth 1080, a
        // left of 1000 is past 980 and fails.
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
        this.right = right;
        this.bottom = bottom;

        //first placement: bitmap at its natural size at the given position
        if (firstPlacement) {
            // The random transform only had to pass the check above. The stored bounds become the
            // bitmap's natural size at position, with scale 1. A 200x100 bitmap at {50, 60} spans
            // 50..250 and 60..160, centered at (150, 110).
            this.right = bitmap.getWidth();
            this.bottom = bitmap.getHeight();
            this.left = position[0];
            this.top = position[1];
            this.right = this.left + this.right;
            this.bottom = this.top + this.bottom;
            this.centerX = this.left + (this.right - this.left) / 2;
            this.centerY = this.top + (this.bottom - this.top) / 2;
            this.scaleX = 1;
            this.scaleY = 1;
        }

        // Cleared only after a transform is accepted.
        firstPlacement = false;
        return true;
    }

    /**
     * Tests the unrotated bounds, inclusive on every edge, so a rotated item's corners can hit or
     * miss differently from what is drawn.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();

        float centerX = (right + left) / 2, centerY = (bottom + top) / 2;
        if(bitmap == null)
            canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        else {
            Rect rect = new Rect((int)(left), (int)(top), (int)(right), (int)(bottom));
            // Translating to the center, rotating, then translating back turns the item about its
            // bounds' center. Rotation is stored in radians and converted to degrees here.
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-centerX, -centerY);
            if (isShadowEnabled()) {
                Paint shadowPaint = new Paint();
                shadowPaint.setColor(shadowColor);
                shadowPaint.setAlpha(alpha);
                Path innerPath = new Path();
                switch (shadowStyle) {
                    //style 0: rectangular frame around the bitmap
                    case 0:
                        // The frame is drawn before the bitmap, so only a shadowRadius border
                        // stays visible around it.
                        canvas.drawRect(new Rect((int) left - shadowRadius, (int) top - shadowRadius, (int) right + shadowRadius, (int) bottom + shadowRadius), shadowPaint);
                        break;

                }
                if (shadowStyle != 0)
                    canvas.drawPath(innerPath, shadowPaint);
            }

            // A null source rect scales the whole bitmap into the bounds.
            canvas.drawBitmap(bitmap, null, rect, paint);

            canvas.restore();
        }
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

    /**
     * In radians, as draw converts it with 180/π.
     */
    public float getRotation() {
        return rotation;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isActive() {
        return active;
    }
}
