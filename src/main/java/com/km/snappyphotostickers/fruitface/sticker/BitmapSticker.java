/*
 * Holds one image sticker's placement and draws it onto a Canvas: a center, a scale per axis, a
 * rotation in radians and axis-aligned bounds. Placement goes through place or initPosition,
 * fitToRect, or applyTransform. These end in moveTo, which derives the bounds from the unscaled
 * width and height, or in setTransformBounds, which takes the bounds as given. Both refuse a pose
 * whose bounds leave a 100 pixel margin inside the screen size read by updateScreenSize, and only
 * then store every field. The shared needsInit flag gives the first placement its own path; later
 * placements keep the scale and pull the center back on screen. draw and contains read only the
 * stored bounds and rotation.
 */
package com.km.snappyphotostickers.fruitface.sticker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * An image sticker with a center, scale, rotation and bounds on screen.
 */
public class BitmapSticker {
	
    /**
     * Center of the current pose; moveTo and setTransformBounds write it only after the margin
     * check passes.
     */
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    /**
     * Rotation in radians; draw converts it to degrees.
     */
    private float rotation;
    /**
     * Axis-aligned bounds in screen pixels, used for hit testing, the margin check and as the draw
     * rectangle; rotation is applied only while drawing.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;

    
    /**
     * True until the first moveTo that passes its check or the first fitToRect; it selects the
     * first-placement branches.
     */
    private boolean needsInit; 
    /**
     * Screen size in pixels, oriented by updateScreenSize; the 100 pixel margin is measured
     * against it.
     */
    private int screenWidth;
    private int screenHeight;
    
    
    /**
     * The unscaled size of the sticker.
     */
    private int width;
    private int height;
    private boolean visible;

    private Paint paint;

    /**
     * The drawable image represented by this sticker.
     */
    private Bitmap bitmap;

    /**
     * Bit flags; bit 2 makes {@link #applyTransform(StickerTransform)} use separate x and y scales.
     */
    private int flags = 1;

    /**
     * Pixels added on every side of the bounds for the rectangle border.
     */
    private int borderPadding = 12;
	private int alpha = 255;
	/**
	 * Only shape 0, the rectangle, draws a border in draw.
	 */
	private int borderShape = 0;
	private int borderColor = Color.WHITE;
	private boolean selected = false;
	private boolean onTop;
	private int layerIndex;

    /**
     * Creates a sticker for the given bitmap.
     */
    public BitmapSticker(Bitmap bitmap, Resources res) {
        this.paint = new Paint();
        this.bitmap = bitmap;

        this.needsInit = true;
        
        updateScreenSize(res);
    }

    // Reads the screen size for the current orientation.
	private void updateScreenSize(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
    	int screenHeight;
    	int screenWidth;
        
    	// In landscape the longer metric side is the width; in any other orientation the shorter
    	// one is. Example: metrics of 1080 by 1920 give 1920 wide by 1080 high in landscape, and
    	// 1080 by 1920 in portrait.
    	if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
    	} else {
    		screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    	}
    	
    	if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    	} else {
    		screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    	}
    	
    	this.screenWidth = screenWidth;
    	this.screenHeight = screenHeight;
    }

	// Top-left corner used when the sticker is first placed by moveTo.
	int[] startPosition;

	/**
	 * Places the sticker with its top-left corner at position, at its own bitmap size.
	 */
	public void place(Resources resources, int[] position) {
		// startPosition must be set before the first moveTo, which reads it while needsInit is
		// true.
		startPosition = position;
		initPosition(resources);
	}

	/**
	 * Re-reads the screen size and the unscaled size from the bitmap, computes a pose and hands it
	 * to moveTo, ignoring its result.
	 */
	public void initPosition(Resources resources) {
		updateScreenSize(resources);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		float scaleX;
		float scaleY;
        float translateX;
        float translateY;
        
    	if (needsInit) {
            // The random center stays inside the 100 pixel margin. While needsInit is true this
            // pose only has to pass moveTo's check, and moveTo then replaces it with the bitmap at
            // startPosition.
            translateX = (float) (Math.random() * (screenWidth - 200.0F)) + 100;
            translateY = (float) (Math.random() * (screenHeight - 200.0F)) + 100;
            
        	// Random initial scale relative to the screen size.
            float scale = (float) ((float)Math.max(screenWidth, screenHeight) / 
            		(float)Math.max(width, height) * Math.random() * 0.3 + 0.2);

            // Example: a longest screen side of 1920 and a longest bitmap side of 480 give a ratio
            // of 4, so the scale falls in [0.2, 1.4); both axes use the same value.
            scaleX = scale;
            scaleY = scale;
        } else {
            scaleX = this.scaleX;
            scaleY = this.scaleY;

            // Later calls keep the stored scale and center, but if the stored bounds lie wholly
            // beyond the margin, the center is pulled to 100 or to the size minus 100. Example:
            // right = 80 moves the center x to 100.
            if (this.right < 100) {
                translateX = 100;
            } else if (this.left > screenWidth - 100) {
                translateX = screenWidth - 100;
            } else {
                translateX = this.centerX;
            }

            if (this.bottom < 100) {
                translateY = 100;
            } else if (this.top > screenHeight - 100) {
                translateY = screenHeight - 100;
            } else {
                translateY = this.centerY;
            }
        }
    	
        // Rotation is reset to 0 on every call.
        float angle = 0;
        
        moveTo(translateX, translateY, scaleX, scaleY, angle);
	}

	/**
	 * Cover-fits the bitmap to rect: it keeps the aspect ratio, is at least as large as rect on
	 * both axes and is centered on rect's center, so parts may extend past rect.
	 */
	public void fitToRect(Resources resources, Rect rect) {
		float imageBitmapAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		
		float targetW = rect.width();
		float targetH = rect.height();
		
		float fittedWidth = getWidth() / imageBitmapAspectRatio;
		float fittedHeight = getWidth();
		
		// Example: a 400 by 600 rect and an 800 by 400 bitmap (aspect 2) give a width of 600 * 2 =
		// 1200. That is not narrower than 400, so the result is 1200 by 600.
		if (targetH > targetW) { // Target TALL
			fittedWidth = targetH * imageBitmapAspectRatio;
			if (fittedWidth < targetW) { // Scaled image narrower than target
				fittedWidth = targetW;
				fittedHeight = targetW / imageBitmapAspectRatio;
			} else {
				fittedHeight = targetH;
			}
		} else if (targetH == targetW) { // Target SQUARE
			// A square target takes the height for landscape bitmaps and the width otherwise, so
			// the bitmap's shorter side matches. Example: a 500 by 500 rect with aspect 2 gives
			// 1000 by 500.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				fittedWidth = targetH * imageBitmapAspectRatio;
				fittedHeight = targetH;
			} else {
					fittedWidth = targetW;
					fittedHeight = targetW / imageBitmapAspectRatio;
			}
		} else { // Target WIDE
			// Example: a 600 by 400 rect with aspect 2 first gives 600 by 300, which is shorter
			// than 400, so it becomes 800 by 400.
			fittedWidth = targetW;
			fittedHeight = targetW / imageBitmapAspectRatio;
			if (fittedHeight < targetH) { // Scaled image shorter than target
				fittedWidth = targetH * imageBitmapAspectRatio;
				fittedHeight = targetH;
			}
		}

		// Bounds are centered on the rect's center with the fitted size.
		float right = rect.centerX() + fittedWidth/2;
		float bottom = rect.centerY() + fittedHeight/2;
		float left = rect.centerX() - fittedWidth/2;
		float top = rect.centerY() - fittedHeight/2;
        
			float translateX = rect.centerX();
            float translateY = rect.centerY();
        	
        updateScreenSize(resources);
        
        // The fitted size is truncated to int and becomes the unscaled size, so later moveTo calls
        // scale from it.
        width = (int)fittedWidth;
        height = (int)fittedHeight;

    	// The first fit only clears needsInit; later fits clamp the center like initPosition does,
    	// testing the previous bounds.
    	if (needsInit) {
    		needsInit = false;
        } else {
            if (this.right < 100) {
            	translateX = 100;
            } else if (this.left > screenWidth - 100) {
            	translateX = screenWidth - 100;
            }

            if (this.bottom < 100) {
            	translateY = 100;
            } else if (this.top > screenHeight - 100) {
            	translateY = screenHeight - 100;
            }
        }
    	
    	// width and height already hold the fitted size, so the scale is 1; explicit bounds are
    	// passed, so setTransformBounds does not derive them from scale.
    	float scaleX = 1;
    	float scaleY = 1;
        float angle = 0;
        
        setTransformBounds(translateX, translateY, scaleX, scaleY, angle, 
        		left, right, top, bottom);
	}

    /**
     * Bit 2 of flags picks the axes: when set, x uses the transform's scaleY and y its pivot
     * scale; when clear, both use its scaleX. A false result from moveTo leaves the pose
     * unchanged.
     */
    public boolean applyTransform(StickerTransform transform) {
    	return moveTo(
    			transform.getX(), 
    			transform.getY(), 
    			(flags & 2) != 0 ? transform.getScaleY() : transform.getScaleX(), 
    			(flags & 2) != 0 ? transform.getPivotScale() : transform.getScaleX(),
    			transform.getRotationAngle());
    }
	
    // Sets the transform together with the given bounds; when all bounds are zero they are
	// taken from the scaled size around the center. Returns false if the sticker would
	// leave the 100 pixel screen margin.
	private boolean setTransformBounds(float translateX, float translateY, float scaleX, float scaleY, 
			float angle, float left, float right, float top, float bottom) {
		// width / 2 is integer division, so odd sizes lose half a pixel: a width of 101 at scale 2
		// gives a half width of 100.
		float halfWidth = (width / 2) * scaleX;
        float halfHeight = (height / 2) * scaleY;
		
		if (left == 0 && right == 0 && top == 0 && bottom == 0) {
			left = (translateX - halfWidth);
	        top = (translateY - halfHeight);
	        right = (translateX + halfWidth);
	        bottom = (translateY + halfHeight);
		}
		 
        if (left > screenWidth - 100 || right < 100) { 
        	return false;
        }
        if (top > screenHeight - 100 || bottom < 100) {
        	return false;
        }
        
        // Fields are written only after both checks pass, so a refused pose changes nothing.
        this.centerX = translateX;
        this.centerY = translateY;
        
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        this.rotation = angle;
        
        this.left = left;
        this.top = top;
         
        this.right = right;
        this.bottom = bottom;
        
        return true;
	}
	
    // Moves the sticker to the given center, scale and rotation. Returns false if it would
	// leave the 100 pixel screen margin. On first placement the bitmap's own size at
	// startPosition is used instead.
	public boolean moveTo(float translateX, float translateY, float scaleX, float scaleY, float angle) {
		// Example: width 200, scale 1.5 and center x 300 give bounds from 150 to 450. On a 1080
		// wide screen left 150 is at most 980 and right 450 is at least 100, so the pose is
		// accepted.
		float halfWidth = (width / 2) * scaleX;
        float halfHeight = (height / 2) * scaleY;
		
        float left = translateX - halfWidth;
        float top = translateY - halfHeight;
        
        float right = translateX + halfWidth;
        float bottom = translateY + halfHeight;
        
        if (left > screenWidth - 100 || right < 100) { 
        	return false;
        }
        if (top > screenHeight - 100 || bottom < 100) {
        	return false;
        }
        
        this.centerX = translateX;
        this.centerY = translateY;
        
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        this.rotation = angle;
        
        this.left = left;
        this.top = top;
         
        this.right = right;
        this.bottom = bottom;
        
        // On first placement the stored pose becomes the unscaled bitmap with its top-left at
        // startPosition and scale 1. Example: a 200 by 100 bitmap at (50, 80) gives bounds 50 to
        // 250 by 80 to 180 and center (150, 130).
        if (needsInit) {
        	this.right = bitmap.getWidth();
            this.bottom = bitmap.getHeight();

            this.left = startPosition[0];
            this.top = startPosition[1];

            this.right = this.left + this.right;
            this.bottom = this.top + this.bottom;

            this.centerX = this.left + (this.right - this.left) / 2;
            this.centerY = this.top + (this.bottom - this.top) / 2;
            
            this.scaleX = 1f;
            this.scaleY = 1f;
        }
        
        // Reached only after the margin checks pass, so a refused first call leaves needsInit set.
        needsInit = false;
         
        return true;
	}
	
    /**
     * Inclusive test against the unrotated bounds; the stored rotation is not taken into account.
     */
    public boolean contains(float x, float y) {
    	if (x >= left && x <= right && y >= top && y <= bottom) {
        	return true;
        } else {
        	return false;
        }        
    }
    
    public void draw(Canvas canvas) {
    	// The alpha field is re-applied to the paint on each draw.
    	paint.setAlpha(alpha);
    	
        // The center of the bounds is the pivot for the rotation.
        float stickerX = (this.right + this.left)/2;
        float stickerY = (this.bottom + this.top)/2;

        canvas.save();
        
     	if (bitmap == null) {
    		Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    		canvas.setBitmap(bmp);
    	} else {
    		// Bounds are truncated to int, and the whole bitmap is scaled into this rectangle.
    		Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);
    		
		canvas.translate(stickerX, stickerY);
		// Stored radians become degrees for Canvas: a rotation of pi/2 gives 90.
		canvas.rotate(rotation * 180 / (float)Math.PI);
		canvas.translate(-stickerX, -stickerY);

		// The border rectangle is drawn first, so the bitmap covers all of it except the padding
		// strip.
		if (isVisible()) {
			Paint borderPaint = new Paint();
	    	borderPaint.setColor(borderColor);
	        borderPaint.setAlpha(alpha);
			
			Path path = new Path();
			
			switch (borderShape) {
			  case 0: // Rectangle
				  Rect rectangle = new Rect((int)left - borderPadding, (int)top - borderPadding, 
						  (int)right + borderPadding, (int)bottom + borderPadding);
				  canvas.drawRect(rectangle, borderPaint);
		          break;
			  default:
		          break;
			}
			
			if (borderShape != 0) {
				canvas.drawPath(path, borderPaint);
			}
		}
		
	        // -- Draw bitmap
	         canvas.drawBitmap(bitmap, null, rect, paint);
	         // Restore undoes the rotation so later drawing on this canvas isn't rotated.
	         canvas.restore();
    	}
    }
    
    /**
     * @return The bitmap drawn by this sticker.
     */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return width;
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

	public float getLeft() {
		return left;
	}
	
	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}
	
	public float getBottom() {
		return bottom;
	}
	
	public int getAlpha() {
		return alpha;
	}

	public Paint getPaint() {
		return paint;
	}

    public boolean isVisible() {
		return visible;
	}
    
    /**
     * @return true if this sticker is selected.
     */
    public boolean isSelected() {
		return selected;
	}

	public boolean isOnTop() {
		return onTop;
	}

	public int getLayerIndex() {
		return layerIndex;
	}

	/**
	 * Transform values for {@link BitmapSticker#applyTransform(StickerTransform)}; disabled
	 * parts read as identity values.
	 */
    public static class StickerTransform {
		float x;
		float y;
		boolean scaleXEnabled;
		float scaleX;
		boolean scaleYEnabled;
		float scaleY;
		float pivotScale;
		boolean rotationEnabled;
		float rotationAngle;
		
		public void set(float x, float y, boolean scaleXEnabled, float scaleX, boolean scaleYEnabled, 
				float scaleY, float pivotScale, boolean rotationEnabled, float rotationAngle) {
			this.x = x;
			this.y = y;
			this.scaleXEnabled = scaleXEnabled;
			// A zero scale or pivot scale is stored as 1, so a transform never sets a zero scale.
			this.scaleX = scaleX == 0 ? 1f : scaleX;
			this.scaleYEnabled = scaleYEnabled;
			this.scaleY = scaleY == 0 ? 1f : scaleY;
			this.pivotScale = pivotScale == 0 ? 1f : pivotScale;
			this.rotationEnabled = rotationEnabled;
			this.rotationAngle = rotationAngle;
		}
		
		/**
		 * Updates the values but keeps the enabled flags from the last call to set.
		 */
		protected void setValues(float x, float y, float scaleX, float scaleY, float pivotScale, 
				float rotationAngle) {
			this.x = x;
			this.y = y;
			this.scaleX = scaleX == 0 ? 1f : scaleX;
			this.scaleY = scaleY == 0 ? 1f : scaleY;
			this.pivotScale = pivotScale == 0 ? 1f : pivotScale;
			this.rotationAngle = rotationAngle;
		}
		
		public float getX() {
        	return this.x;
        }

        public float getY() {
        	return this.y;
        }

        public float getScaleX() {
        	// Disabled parts return identity values: 1 for scales and 0 for rotation.
        	return !scaleXEnabled ? 1f : this.scaleX;
        }

        public float getScaleY() {
        	return !scaleYEnabled ? 1f : this.scaleY;
        }
        
        public float getPivotScale() {        	
        	// The pivot scale is gated by scaleYEnabled, not by a flag of its own.
        	return !scaleYEnabled ? 1f : this.pivotScale;
        }
        
        public float getRotationAngle() {
        	return !rotationEnabled ? 0f : this.rotationAngle;
        }
	}
}
