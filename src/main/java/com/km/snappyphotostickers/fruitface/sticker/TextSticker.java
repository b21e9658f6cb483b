/*
 * Lays out a text sticker from a transform. The center, scale and rotation are accepted only if
 * the box derived from width and height stays inside a 100 pixel margin of the screen size. The
 * right edge is then replaced by the measured width of text at the scaled text size.
 */
package com.km.snappyphotostickers.fruitface.sticker;

import android.graphics.Paint;

/**
 * A text sticker whose right edge follows the measured width of its text.
 */
public class TextSticker {
	private Paint paint;
	private int flags;
    public String text;
	private float x;
	private float y;
	private int screenWidth;
	private int screenHeight;
    private int width;
	private float scaleX;
	private float scaleY;
	private float rotation;
	private float textSize;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private int height;
    
    /**
     * Same axis choice as BitmapSticker.applyTransform: when bit 2 of flags is set, the axes take
     * scaleY and the pivot scale; otherwise both take scaleX.
     */
    public boolean applyTransform(BitmapSticker.StickerTransform transform) {
    	return layoutText(
    			transform.getX(), 
    			transform.getY(), 
    			(flags & 2) != 0 ? transform.getScaleY() : transform.getScaleX(), 
    			(flags & 2) != 0 ? transform.getPivotScale() : transform.getScaleX(),
    			transform.getRotationAngle());
    }
	
    private boolean layoutText(float translateX, float translateY, float scaleX, float scaleY,
    		float angle) {
    	// Half sizes use integer division of the int fields before scaling.
    	float width = (this.width / 2) * scaleX;
        float height = (this.height / 2) * scaleY;
        float left = translateX - width;
        float top = translateY - height;
        
        float bottom = translateY + height;
        
        if (left > screenWidth - 100 || translateX + width < 100) { 
        	return false;
        }
        if (top > screenHeight - 100 || bottom < 100) {
        	return false;
        }
        
        this.x = translateX;
        this.y = translateY;
        
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        this.rotation = angle;
         
        this.left = left;
        this.top = top;
        
        // Text size follows scaleX, or scaleY when scaleX is 0, or 1 when both are 0. Example:
        // textSize 40 with scaleX 1.5 gives 60, and right is left plus the text's width measured
        // at 60.
        paint.setTextSize(textSize * (scaleX == 0 ? (scaleY == 0 ? 1f : scaleY) : scaleX));
        this.right = this.left + paint.measureText(text);
        this.bottom = bottom;
        
        return true;
    }
    
	public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }
    
    public float getRotation() {
    	return this.rotation;
    }

	public Paint getPaint() {
		return paint;
	}
}
