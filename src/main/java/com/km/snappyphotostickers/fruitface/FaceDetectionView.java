/*
 * Shows a photo fitted to the view, marks two eyes and a mouth on it from a list of rectangles,
 * and turns the face region into a sticker with eye and mouth holes cut out. Until setFaceCrop is
 * called, onDraw centres marker drawables on listDrawRect entries 0, 1 and 2 and records those
 * centres as the eye and mouth points; a touch inside one of those rectangles drags it.
 * setFaceCrop then draws the crop with holes punched at those points into an offscreen bitmap,
 * cuts it to the clamped crop rect and makes it the only sticker. Every touch event also goes to a
 * TouchDispatcher, which calls back getItemAt, fillTransform, applyTransform and updateTouchState
 * to move, scale and rotate stickers.
 */
package com.km.snappyphotostickers.fruitface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TextSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;

import java.util.ArrayList;

public class FaceDetectionView extends View implements TouchDispatcher.ViewCallback {

    public interface OnActionListener {
    }

    // Handles multi-touch events
    private TouchDispatcher touchDispatcher = new TouchDispatcher(this);
    /**
     * onTouchEvent sets Move or Grow on ACTION_DOWN and None on ACTION_UP, and ACTION_MOVE drags
     * the selection only while the mode is not None.
     */
    public enum DragMode { None, Move, Grow }

    /**
     * Copy of the dispatcher's latest touch state, refreshed by updateTouchState and
     * applyTransform and read by drawSelection.
     */
    private TouchDispatcher.TouchState touchState = new TouchDispatcher.TouchState();

    /**
     * Never changed in this class, so onDraw always draws the touch circles after the stickers.
     */
    private boolean drawOverlay = true;

    // Bit flags selecting the allowed transforms
    private int mode2Flags = 1;

    private boolean mirrored;

    /**
     * Read by index: 0 is the left eye, 1 the right eye and 2 the mouth, so onDraw needs at least
     * three entries; onTouchEvent iterates it on each ACTION_DOWN, so it must be set before the
     * first touch.
     */
    private ArrayList<RectF> listDrawRect;

    /**
     * Null until setFaceCrop; once set, onDraw stops drawing the markers and draws the photo with
     * maskPaint.
     */
    private Bitmap mBitMapFaceCrop;

    /**
     * Set by setFaceCrop and clamped in place to the view's bounds by getFruitFaceBitmap.
     */
    private RectF mCropRect;


    private Paint paint = new Paint();


    /**
     * Rebuilt on each draw of the photo; only left and top are meaningful, holding the photo's
     * offset inside the view.
     */
    public RectF imageRect = new RectF();

    private Bitmap bitmap;

    /**
     * Replaced on each onDraw that draws markers; drawFaceMask reads them, so a marker draw must
     * happen before setFaceCrop.
     */
    private Point mPointLeftEye, mPointRightEye, mPointMouth;


    @Override
    public Object getItemAt(TouchDispatcher.TouchState touchState) {
        return findItemAt(touchState);
    }

    /**
     * @return the mPointLeftEye
     */
    public Point getPointLeftEye() {
        return mPointLeftEye;
    }

    /**
     * @param mPointLeftEye the mPointLeftEye to set
     */
    public void setPointLeftEye(Point mPointLeftEye) {
        this.mPointLeftEye = mPointLeftEye;
    }

    /**
     * @return the mPointRightEye
     */
    public Point getPointRightEye() {
        return mPointRightEye;
    }

    /**
     * @param mPointRightEye the mPointRightEye to set
     */
    public void setPointRightEye(Point mPointRightEye) {
        this.mPointRightEye = mPointRightEye;
    }

    /**
     * @return the mPointMouth
     */
    public Point getPointMouth() {
        return mPointMouth;
    }

    /**
     * @param mPointMouth the mPointMouth to set
     */
    public void setPointMouth(Point mPointMouth) {
        this.mPointMouth = mPointMouth;
    }

    /**
     * Cuts the face out of the crop rect and replaces the stickers with it.
     */
    public void setFaceCrop(Bitmap faceCrop, RectF cropRect) {
        // The raw crop and its rect must both be stored before getFruitFaceBitmap runs, because it
        // draws one into the other; its result then replaces the raw crop. It makes a bitmap the
        // size of the view, so the view must already be laid out with a nonzero size.
        mBitMapFaceCrop = faceCrop;
        mCropRect = cropRect;
        mBitMapFaceCrop = getFruitFaceBitmap();
        // Earlier stickers are dropped, so the cut-out face becomes the only sticker and
        // applyCrop's last index refers to it.
        if (images.size() > 0) {
            images.clear();
        }
        addImage(new BitmapSticker(mBitMapFaceCrop, getResources()));
        // After the clamp in getFruitFaceBitmap, mCropRect already holds whole numbers, so
        // roundOut only turns it into an integer Rect for fitToRect.
        Rect rect = new Rect();
        mCropRect.roundOut(rect);
        applyCrop(context, rect);
        invalidate();
    }

    private Path mPath;

    private ArrayList<PointF> pointList = new ArrayList<>();

    private Paint mPaintForStroke = new Paint();

    private ArrayList<BitmapSticker> images = new ArrayList<>();

    private boolean mode;

    private float mScale;

    /** a scratch point allocation */
    PointF scratchPointA = new PointF();

    /** a scratch point allocation */
    PointF scratchPointB = new PointF();

    private OnActionListener onActionListener;

    /**
     * After a hit this refers to the same RectF object held in listDrawRect, so offsetting it
     * moves that marker on the next draw.
     */
    private RectF mSelectedRect = new RectF();

    private Drawable mDrawableEye;
    private Drawable mDrawableMouth;

    /**
     * Holds the hit code from hitTestRect, not a list index.
     */
    private int activeIndex;

    private DragMode dragMode;
    /**
     * Last pointer position during a drag; each ACTION_MOVE applies only the change since then.
     */
    private float touchX, touchY;

    private Context context;

    public FaceDetectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public FaceDetectionView(Context context) {
        this(context, null);
        this.context = context;
        init();
    }

    public FaceDetectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        init();
    }

    /**
     * TouchDispatcher.debug is static, so setting it here affects every dispatcher.
     */
    void init() {
        final Resources res = this.context.getResources();
        mDrawableEye = res.getDrawable(R.drawable.eye_detection);
        mDrawableMouth = res.getDrawable(R.drawable.mouth_detection);
        mScale = 1.0f;
        mirrored = false;
        TouchDispatcher.debug = false;
        mPath = new Path();

        final float density = this.getResources().getDisplayMetrics().density;
        // Stroke width is in pixels scaled by density, e.g. 3 dp is 9 px at density 3; the dash is
        // 10 on and 5 off.
        mPaintForStroke.setStrokeWidth(3f * density);
        mPaintForStroke.setColor(0xFFFFFFFF);
        mPaintForStroke.setStyle(Paint.Style.STROKE);
        mPaintForStroke.setPathEffect(new DashPathEffect(new float[] {
                10f, 5f}, 0));

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

    }

    public void addImage(BitmapSticker image) {
        images.add(image);
    }

    public void applyCrop(Context context, Rect cropRect) {
        Resources res = context.getResources();
        int lastIndex = images.size();
        if (cropRect == null)
            images.get(lastIndex - 1).initPosition(res);
        else
            images.get(lastIndex - 1).fitToRect(res, cropRect);
    }

    public void setOnActionListener(OnActionListener l) {
        onActionListener = l;
    }
    
   @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Makes every pixel transparent before the layers are drawn.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if(bitmap != null) {
            // Fits the photo to the view's width first, e.g. a 2000 by 1000 photo in a 1080 by
            // 1920 view gives ratio 2, height 540 and a top of (1920 - 540) / 2 = 690.
            float scaleFactor = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
            float newHeight = (getWidth() * 1.0f) / scaleFactor;
            float newWidth = (getWidth() * 1.0f);

            // Cleared first, so a left offset from an earlier, taller photo does not stay.
            imageRect.setEmpty();
            imageRect.top = (getHeight() - newHeight) / 2;
            imageRect.bottom = (getHeight() - newHeight) / 2;

            // A photo too tall for width-fit is fitted to the height instead, e.g. 1000 by 2000 in
            // 1080 by 1920 gives height 2160, so it becomes 960 by 1920 with a left of 60 and top
            // 0.
            if(newHeight > 1.0f * getHeight()) {
                newHeight = (getHeight() * 1.0f);
                newWidth = (getHeight() * 1.0f) * scaleFactor;

                imageRect.left = (getWidth() - newWidth) / 2;
                imageRect.right = (getWidth() - newWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;

                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }

            // Only left and top of imageRect are read here; the size comes from newWidth and
            // newHeight, truncated to int.
            Rect bitmapRect = new Rect((int)imageRect.left, (int)imageRect.top, (int)(newWidth + imageRect.left),  (int)(newHeight+imageRect.top));
            // With a face crop the photo is drawn with DST_ATOP, which keeps the source alpha and
            // shows existing destination pixels where there are any.
            if (mBitMapFaceCrop != null){
                canvas.drawBitmap(bitmap, null, bitmapRect, maskPaint);
            }else {
                canvas.drawBitmap(bitmap, null, bitmapRect, null);
            }
            paint.setColor(Color.BLUE);
            // Markers are drawn only while no face crop exists; each is a drawable of its
            // intrinsic size centred on the centre of its rect.
            if (listDrawRect != null && mBitMapFaceCrop == null) {
                RectF rectLeftEye = listDrawRect.get(0);
                int halfEyeWidth = mDrawableEye.getIntrinsicWidth() / 2;
                int halfMouthHeight = mDrawableMouth.getIntrinsicHeight() / 2;
                int halfEyeHeight = mDrawableEye.getIntrinsicHeight() / 2;
                int halfMouthWidth = mDrawableMouth.getIntrinsicWidth() / 2;

                // The centre is truncated to int, e.g. a rect from 100 to 151 gives 125.
                int posLeftEyeXCenter = (int) (rectLeftEye.left + (rectLeftEye.right - rectLeftEye.left) / 2);
                int posLeftEyeYCenter = (int) (rectLeftEye.top + (rectLeftEye.bottom - rectLeftEye.top) / 2);

                mDrawableEye.setBounds(posLeftEyeXCenter - halfEyeWidth, posLeftEyeYCenter - halfEyeHeight, posLeftEyeXCenter + halfEyeWidth, posLeftEyeYCenter + halfEyeHeight);
                // New Point objects are made on each draw, so points fetched earlier through the
                // getters keep their old values.
                mPointLeftEye = new Point();
                mPointLeftEye.x = posLeftEyeXCenter;
                mPointLeftEye.y = posLeftEyeYCenter;
                mDrawableEye.draw(canvas);

                RectF rectRightEye = listDrawRect.get(1);
                int posRightEyeXCenter = (int) (rectRightEye.left + (rectRightEye.right - rectRightEye.left) / 2);
                int posRightEyeYCenter = (int) (rectRightEye.top + (rectRightEye.bottom - rectRightEye.top) / 2);
                mDrawableEye.setBounds(posRightEyeXCenter - halfEyeWidth, posRightEyeYCenter - halfEyeHeight, posRightEyeXCenter + halfEyeWidth, posRightEyeYCenter + halfEyeHeight);
                mPointRightEye = new Point();
                mPointRightEye.x = posRightEyeXCenter;
                mPointRightEye.y = posRightEyeYCenter;
                mDrawableEye.draw(canvas);

                RectF rectMouth = listDrawRect.get(2);
                int posMouthXCenter = (int) (rectMouth.left + (rectMouth.right - rectMouth.left) / 2);
                int posMouthYCenter = (int) (rectMouth.top + (rectMouth.bottom - rectMouth.top) / 2);
                mDrawableMouth.setBounds(posMouthXCenter - halfMouthWidth, posMouthYCenter - halfMouthHeight, posMouthXCenter + halfMouthWidth, posMouthYCenter + halfMouthHeight);
                mPointMouth = new Point();
                mPointMouth.x = posMouthXCenter;
                mPointMouth.y = posMouthYCenter;
                mDrawableMouth.draw(canvas);
            }
        }

       // Stickers are drawn in list order, so later ones cover earlier ones, which matches
       // findItemAt searching from the end.
       int size = images.size();

        for (int i = 0; i < size; i++) {
            BitmapSticker image = images.get(i);
            image.draw(canvas);
        }

       if (drawOverlay) {
           drawSelection(canvas);
       }
    }

    private Paint maskPaint;
    private Bitmap eye;
    private Bitmap mouth;

    /**
     * Draws the raw face crop scaled into mCropRect and then punches eye and mouth holes in it;
     * does nothing while mBitMapFaceCrop is null. The three points must be non-null, as
     * drawEyesAndMouth reads their coordinates.
     */
    private void drawFaceMask(Canvas canvas){

        if (mBitMapFaceCrop != null) {

            Paint mPaintCircle = new Paint();

            mPaintCircle.setColor(Color.RED);

            Bitmap mMaskBitmapClone = mBitMapFaceCrop;

            canvas.drawBitmap(mMaskBitmapClone, null, mCropRect, null);

            drawEyesAndMouth(canvas, mPointLeftEye, mPointRightEye, mPointMouth);

        }
    }

    /**
     * Draws the masked face onto a transparent bitmap the size of the view, clamps mCropRect to
     * that bitmap and returns the part it covers.
     */
    private Bitmap getFruitFaceBitmap(){
        Bitmap maskBitmapScaled = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskBitmapScaled);

        drawFaceMask(canvas);
        
        // Clamp the crop rect to the canvas bounds
        int left =  (int) ((mCropRect.left < 0) ? 0 : mCropRect.left);
        // A right edge at or past the width becomes width - 1, and likewise the bottom; e.g. on a
        // 1080 by 1920 view, (-10, 50, 1200, 900) becomes (0, 50, 1079, 900).
        int right = (int) ((mCropRect.right < canvas.getWidth()) ? mCropRect.right : canvas.getWidth() - 1);
        int top =   (int) ((mCropRect.top < 0) ? 0 : mCropRect.top);
        int bottom =(int) ((mCropRect.bottom >= canvas.getHeight()) ? canvas.getHeight() - 1 : mCropRect.bottom);
        mCropRect.set(left, top, right, bottom);

        // The clamped rect must have a positive width and height, or createBitmap throws.
        return Bitmap.createBitmap(maskBitmapScaled, (int)(mCropRect.left), (int)(mCropRect.top), (int)(mCropRect.width()), (int)(mCropRect.height()));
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
            // At most two pointers are shown, with a line joining them when there are two.
            int n = Math.min(touchState.getPointerCount(), 2);
            for (int i = 0; i < n; i++)
                canvas.drawCircle(x[i], y[i], r[i] * 20.0f * 2.0f, paint);
            if (n == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    /**
     * Drags a marker itself, then still passes every event to the dispatcher and returns its
     * result, so sticker gestures work alongside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int m = HTNOWHERE;
                // Stops at the first rect containing the point; if none does, m ends as HTNOWHERE.
                for(RectF rect : listDrawRect){
                    m = hitTestRect(event.getX(), event.getY(), rect);
                    if (m == HTNOWHERE) continue;
                    if(m == HTCENTER){
                        mSelectedRect = rect;
                        break;
                    }
                }
                // HTNOWHERE means no rect was hit, and dragMode is then left unchanged.
                if (m != HTNOWHERE) {
                    activeIndex = m;
                    touchX = event.getX();
                    touchY = event.getY();
                    // hitTestRect returns only HTNOWHERE or HTCENTER, so a hit always starts Move.
                    dragMode = (m == HTCENTER)
                            ? DragMode.Move : DragMode.Grow;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragMode != DragMode.None) {
                    // The delta since the last event is applied, e.g. a pointer going from (200,
                    // 300) to (205, 290) moves the rect by (5, -10).
                    float dx = event.getX() - touchX;
                    float dy = event.getY() - touchY;
                    moveItem(activeIndex, dx, dy);
                    touchX = event.getX();
                    touchY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                dragMode = DragMode.None;
                break;
        }

        // Redraws after every event, so the moved marker and touch circles appear at once.
        invalidate();

        return touchDispatcher.onTouchEvent(event);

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
        // Any item that is not a TextSticker is cast to BitmapSticker, so the dispatcher must hand
        // over only these two kinds.
        if (item instanceof TextSticker) {
            TextSticker sk = (TextSticker)item;
            // With mode2Flags at 1, bit 2 is clear and bit 1 set, so the first two flags become
            // true and false and the rotation flag true. The shared scale is the mean of X and Y,
            // e.g. 2 and 1 give 1.5.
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

    @Override
    public void onTap(Object item, TouchDispatcher.TouchState touchState) {

    }

    @Override
    public void onLongPress(Object item, TouchDispatcher.TouchState touchState) {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores the photo in both branches without invalidating; returns 0 when it is wider than tall
     * and 1 otherwise, so a square photo gives 1.
     */
    public int setBitmapOrientation(Bitmap bitmap) {
        int bitmapOrientation;
        if(bitmap.getWidth() > bitmap.getHeight()) {
            this.bitmap = bitmap;
            bitmapOrientation = 0;

        }
        else {
            this.bitmap = bitmap;
            bitmapOrientation = 1;
        }

        return bitmapOrientation;

    }

    public ArrayList<BitmapSticker> getImages() {
        return images;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    /**
     * Returns HTCENTER only when the point, truncated to int, lies inside the rect (left and top
     * inclusive, right and bottom exclusive); otherwise HTNOWHERE.
     */
    public int hitTestRect(float x, float y, RectF rect) {
        int  m= HTNOWHERE;

        boolean ny = y >= rect.top - 20 && y < rect.bottom + 20;
        boolean nx = x >= rect.left - 20 && x < rect.right + 20;

        if((m == HTNOWHERE) && rect.contains((int)x, (int) y)){
            m = FaceDetectionView.HTCENTER;
        }

        return m;
    }

    /**
     * Sizes come from the horizontal eye distance, e.g. eyes at x 300 and 500 give eyes 180 by 117
     * and a mouth 200 by 100, each centred on its point.
     */
    private void drawEyesAndMouth(Canvas canvas, Point ptLeftEye, Point ptRightEye, Point ptMouth) {
        Paint paintForBitmapPorter = new Paint();
        // DST_OUT clears the destination wherever the shape bitmap is opaque, cutting holes in the
        // face crop.
        paintForBitmapPorter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float mouthWidth, mouthHeight, eyeHeight, eyeWidth;
        float distEyes = Math.abs(ptLeftEye.x - ptRightEye.x);
        eyeWidth = distEyes * 0.9f;
        eyeHeight = eyeWidth * 0.65f;
        mouthWidth = distEyes * 1.0f;
        mouthHeight = mouthWidth * 0.5f;

        RectF leftEyeRect = new RectF(ptLeftEye.x - eyeWidth / 2, ptLeftEye.y - eyeHeight / 2, ptLeftEye.x + eyeWidth / 2, ptLeftEye.y + eyeHeight / 2);
        RectF rightEyeRect = new RectF(ptRightEye.x - eyeWidth / 2, ptRightEye.y - eyeHeight / 2, ptRightEye.x + eyeWidth / 2, ptRightEye.y + eyeHeight / 2);
        RectF mouthRect = new RectF(ptMouth.x - mouthWidth / 2, ptMouth.y - mouthHeight / 2, ptMouth.x + mouthWidth / 2, ptMouth.y + mouthHeight / 2);

        // The shape bitmaps are decoded again on each call and kept in the eye and mouth fields.
        eye = BitmapFactory.decodeResource(getResources(), R.drawable.eye_shape);
        mouth = BitmapFactory.decodeResource(getResources(), R.drawable.eye_shape);

        canvas.drawBitmap(eye, null, leftEyeRect, paintForBitmapPorter);
        canvas.drawBitmap(eye, null, rightEyeRect, paintForBitmapPorter);
        canvas.drawBitmap(mouth, null, mouthRect, paintForBitmapPorter);
    }

    /**
     * Only HTCENTER moves the selection; any other code leaves it as it is.
     */
    public void moveItem(int m, float dx, float dy) {
        RectF r = mSelectedRect;

        if(m == HTNOWHERE){

        }
        else if(m == HTCENTER){
            moveSelection(dx, dy);
        }

    }

    void moveSelection(float dx, float dy) {
        RectF invalRect = new RectF(mSelectedRect);
        // Shifts the rect shared with listDrawRect in place; the redraw comes from the invalidate
        // in onTouchEvent.
        mSelectedRect.offset(dx, dy);
        invalRect.union(mSelectedRect);

        // Grow the dirty area so the selection border is covered as well
        invalRect.inset(-10, -10);
    }

    /**
     * Codes returned by hitTestRect and kept in activeIndex; they are only compared for equality.
     */
    private static final int HTNOWHERE = 1;
    private static final int HTCENTER = 32;

    public ArrayList<RectF> getListDrawRect() {
        return listDrawRect;
    }

    public void setListDrawRect(ArrayList<RectF> listDrawRect) {
        this.listDrawRect = listDrawRect;
    }
}
