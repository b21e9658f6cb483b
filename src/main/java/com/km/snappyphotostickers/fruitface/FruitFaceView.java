/*
 * Composes a picture in layers: the bg_main background, a border bitmap fitted to the view, the
 * photo fitted to the view with its stickers clipped to it, and an overlay bitmap at a given
 * rectangle. All touch events go to a TouchDispatcher, which calls back getItemAt to pick a
 * sticker, fillTransform and applyTransform to move, scale and rotate it, updateTouchState for the
 * pointer circles, and onTap to pass taps on a sticker to the OnTapListener.
 */
package com.km.snappyphotostickers.fruitface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TextSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;

import java.util.ArrayList;
import java.util.List;

public class FruitFaceView extends View implements TouchDispatcher.ViewCallback {

    private TouchDispatcher touchDispatcher = new TouchDispatcher(this);

    /**
     * Copy of the dispatcher's latest touch state, refreshed by updateTouchState and
     * applyTransform and read by drawSelection.
     */
    private TouchDispatcher.TouchState touchState = new TouchDispatcher.TouchState();

    private boolean drawOverlay = true;

    // Bit flags selecting the allowed transforms
    private int mode2Flags = 1;

    /**
     * Drawn before the photo, fitted to the view by the same width-then-height rule.
     */
    private Bitmap borderBitmap;
    /**
     * Drawn last; onDraw replaces it with a copy scaled to overlayWidth by overlayHeight.
     */
    private Bitmap overlayBitmap;

    /**
     * Set by setOverlay from its last argument.
     */
    private int overlayLeft;
    private int overlayTop;
    private int overlayWidth;
    private int overlayHeight;

    private Paint paint = new Paint();


    /**
     * Rebuilt by layoutImage and by each draw of the photo; only left and top are meaningful.
     */
    public RectF imageRect = new RectF();

    private Bitmap bitmap;

    /**
     * Drawn in list order, so the last sticker is on top; findItemAt searches from the end for
     * that reason.
     */
    private List<BitmapSticker> images = new ArrayList<>();

    private OnTapListener onTapListener;
    private OnButtonClickListener onButtonClickListener;

    @Override
    public Object getItemAt(TouchDispatcher.TouchState touchState) {
        return findItemAt(touchState);
    }

    public FruitFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor sets the background, so bg_main lies under every layer.
        setBackgroundResource(R.drawable.bg_main);
    }

    public FruitFaceView(Context context) {
        this(context, null);
        setBackgroundResource(R.drawable.bg_main);
    }
    public FruitFaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setBackgroundResource(R.drawable.bg_main);
    }

    public void addImage(BitmapSticker image) {
        images.add(image);
    }

    /**
     * Works on the last added sticker, so images must not be empty; a null rect lets the sticker
     * choose its own start position, otherwise it is fitted to the rect.
     */
    public void applyCrop(Context context, Rect cropRect) {
        Resources res = context.getResources();
        int lastIndex = images.size();
        if (cropRect == null)
            images.get(lastIndex - 1).initPosition(res);
        else
            images.get(lastIndex - 1).fitToRect(res, cropRect);
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    /**
     * Fits the photo to the given container instead of the view, e.g. 3000 by 4000 in 1080 by 1920
     * gives height 1440 and a top of 240. onDraw recomputes imageRect from the view size, so this
     * value lasts only until the next draw.
     */
    public void layoutImage(Point containerSize) {
        if(bitmap != null) {
            float scaleFactor = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
            float newHeight = (containerSize.x * 1.0f) / scaleFactor;
            float newWidth = (containerSize.x * 1.0f);

            // Cleared first, so a left offset from an earlier, taller image does not stay.
            imageRect.setEmpty();
            imageRect.top = (containerSize.y - newHeight) / 2;
            imageRect.bottom = (containerSize.y - newHeight) / 2;

            if(newHeight > 1.0f * containerSize.y) {
                newHeight = (containerSize.y * 1.0f);
                newWidth = (containerSize.y * 1.0f) * scaleFactor;

                imageRect.left = (containerSize.x - newWidth) / 2;
                imageRect.right = (containerSize.x - newWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;

                Log.e("View", containerSize.y + " height : newHeight" + newHeight);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The touch circles are drawn first, so the border, photo, stickers and overlay are
        // painted over them.
        if (drawOverlay) drawSelection(canvas);

        if (borderBitmap != null){

            float scaleFactor = (borderBitmap.getWidth() * 1.0f) / (borderBitmap.getHeight() * 1.0f);
            float newHeight = (getWidth() * 1.0f) / scaleFactor;
            float newWidth = (getWidth() * 1.0f);

            RectF fruitRect = new RectF();
            fruitRect.top = (getHeight() - newHeight) / 2;
            fruitRect.bottom = (getHeight() - newHeight) / 2;

            // A border too tall for width-fit is fitted to the view height and centred
            // horizontally instead.
            if(newHeight > 1.0f * getHeight()) {
                newHeight = (getHeight() * 1.0f);
                newWidth = (getHeight() * 1.0f) * scaleFactor;

                fruitRect.left = (getWidth() - newWidth) / 2;
                fruitRect.right = (getWidth() - newWidth) / 2;
                fruitRect.top = 0;
                fruitRect.bottom = 0;

                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }

            Rect fruitFaceRect = new Rect((int)fruitRect.left, (int)fruitRect.top, (int)(newWidth + fruitRect.left),  (int)(newHeight+fruitRect.top));
            canvas.drawBitmap(borderBitmap, null, fruitFaceRect, null);
        }

        if(bitmap != null) {
            float scaleFactor = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
            float newHeight = (getWidth() * 1.0f) / scaleFactor;
            float newWidth = (getWidth() * 1.0f);

            imageRect.setEmpty();
            imageRect.top = (getHeight() - newHeight) / 2;
            imageRect.bottom = (getHeight() - newHeight) / 2;

            if(newHeight > 1.0f * getHeight()) {
                newHeight = (getHeight() * 1.0f);
                newWidth = (getHeight() * 1.0f) * scaleFactor;

                imageRect.left = (getWidth() - newWidth) / 2;
                imageRect.right = (getWidth() - newWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;

                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }

            Rect bitmapRect = new Rect((int)imageRect.left, (int)imageRect.top, (int)(newWidth + imageRect.left),  (int)(newHeight+imageRect.top));
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
            // The clip lasts for the rest of this draw, so the stickers and also the overlay are
            // cut to the photo's rectangle.
            canvas.clipRect(bitmapRect);

            int size = images.size();

            for (int i = 0; i < size; i++) {
                // instanceof is false for null, so null entries are skipped.
                if (images.get(i) instanceof  BitmapSticker) {
                    images.get(i).draw(canvas);
                }
            }
        }

        if (this.overlayBitmap != null) {
            // createScaledBitmap throws if the width or height is zero or less, so setOverlay must
            // get a rect with positive size; after the first draw the bitmap already has that
            // size.
            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, overlayWidth, overlayHeight, true);
            canvas.drawBitmap(this.overlayBitmap, overlayLeft, overlayTop, null);
        }

    }

    private void drawSelection(Canvas canvas) {
        if (touchState.isDown()) {
            paint.setColor(0xFF00FF00);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float x[] = touchState.getXs();
            float y[] = touchState.getYs();
            float r[] = touchState.getPressures();
            // At most two pointers are shown, with radius pressure times 40 and a line joining
            // them when there are two.
            int n = Math.min(touchState.getPointerCount(), 2);
            for (int i = 0; i < n; i++)
                canvas.drawCircle(x[i], y[i], r[i] * 20.0f * 2.0f, paint);
            if (n == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the dispatcher, which picks the sticker and drives the callbacks
        // below.
        return touchDispatcher.onTouchEvent(event);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Used to handle single tap on this view.
     */
    public BitmapSticker findItemAt(TouchDispatcher.TouchState touchState) {
        BitmapSticker image = null;
        float x = touchState.getX();
        float y = touchState.getY();
        int n = images.size();

        for (int i = n - 1; i >= 0; i--) {
            image = images.get(i);
            if (image.contains(x, y)) {
                if (image.isSelected()) image = null;
                break;
            }
            image = null;
        }
        return image;
    }

    @Override
    public void updateTouchState(Object item, TouchDispatcher.TouchState touchState) {
        this.touchState.set(touchState);
        invalidate();
    }

    @Override
    public void fillTransform(Object item, BitmapSticker.StickerTransform param) {
        // With mode2Flags at 1, the rotation flag is on and one shared scale is used, the mean of
        // X and Y, e.g. 2 and 1 give 1.5.
        if (item instanceof TextSticker) {
            TextSticker sk = (TextSticker)item;
            param.set(sk.getX(), sk.getY(), (mode2Flags & 2) == 0, (sk.getScaleX() + sk.getScaleY()) / 2.0f,
                    (mode2Flags & 2) != 0, sk.getScaleX(), sk.getScaleY(),
                    (mode2Flags & 1) != 0, sk.getRotation());
        }
        else {
            BitmapSticker sk = (BitmapSticker)item;
            param.set(sk.getCenterX(), sk.getCenterY(), (mode2Flags & 2) == 0, (sk.getScaleX() + sk.getScaleY()) / 2.0f,
                    (mode2Flags & 2) != 0, sk.getScaleX(), sk.getScaleY(),
                    (mode2Flags & 1) != 0, sk.getRotation());
        }
    }

    /**
     * Apply the transform to the object.
     *
     * @return whether the transform is applied
     */
    @Override
    public boolean applyTransform(Object item, BitmapSticker.StickerTransform param, TouchDispatcher.TouchState touchState) {
        this.touchState.set(touchState);

        boolean result;
        if (item instanceof BitmapSticker) {
            result = ((BitmapSticker)item).applyTransform(param);
        }
        else {
            result = ((TextSticker) item).applyTransform(param);
        }
        // Redraws only when the sticker reports that the transform took effect.
        if (result) invalidate();
        return result;

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Always returns 0, whatever the shape of the photo, and redraws at once.
     */
    public int setBitmapOrientation(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
        return 0;
    }


    /**
     * Does not invalidate, so the new border shows at the next draw.
     */
    public void setBackgroundBg(Bitmap bitmap){
        this.borderBitmap = bitmap;
    }

    public Bitmap getBorderBg() {
        return borderBitmap;
    }

    public List<BitmapSticker> getImages() {
        return images;
    }

    /**
     * Does not invalidate, so the stickers disappear at the next draw.
     */
    public synchronized void clearImages() {
        images.clear();
    }

    /**
     * The overlay is placed at rect's top-left and scaled to rect's size on each draw; nothing is
     * redrawn until the next invalidate.
     */
    public void setOverlay(Bitmap overlay, Rect overlayRect, Rect rect) {
        this.overlayBitmap = overlay;

        overlayLeft = rect.left;
        overlayTop = rect.top;
        overlayWidth = rect.width();
        overlayHeight = rect.height();
        Log.e("Fruit Left,top,w,h", overlayLeft + "," + overlayTop + "," + overlayWidth + "," + overlayHeight);
    }

    @Override
    public void onTap(Object item, TouchDispatcher.TouchState param){
        // Taps on empty space come with a null item and are ignored; a tap on a sticker needs a
        // listener to be set, as it is called directly.
        if(item != null){
            onTapListener.onTap(item, param);
        }
    }

    @Override
    public void onLongPress(Object item, TouchDispatcher.TouchState param) {
    }

    public interface OnButtonClickListener {

    }

    public interface OnTapListener {

        public void onTap(Object item, TouchDispatcher.TouchState param);
    }
}
