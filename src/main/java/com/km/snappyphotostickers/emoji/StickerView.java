/*
 * Custom view that draws a background photo fitted to its width, or to its height when it would be
 * too tall, and centred, with a stack of StickerRenderer stickers clipped to the photo area above
 * it. Touch events go to a TouchDispatcher, which calls back through the ViewCallback methods here
 * to hit-test stickers from top to bottom, read and apply their transforms, and report taps; a
 * touched sticker is moved to the end of the list so it draws on top. Taps on a delete or edit
 * icon, or otherwise on a sticker or empty space, go to the StickerActionListener, which must be
 * set before the first tap. getTextureBitmap renders the view and crops it to the photo rectangle
 * for saving.
 */
package com.km.snappyphotostickers.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.stickers.StickerRenderer;

import java.util.ArrayList;

public class StickerView extends View implements TouchDispatcher.ViewCallback {
    public interface StickerActionListener {
        public void onStickerTouched(Object touchedObject, TouchDispatcher.TouchState touchState);
        public void onStickerDeleteRequest(Object deletedObject, boolean fromLastSelected);
        public void onStickerEditRequest(Object editedObject, boolean fromLastSelected);
    }

    private Paint guidePaint = new Paint();
    private Bitmap image;

    /**
     * Recomputed in each onDraw that has a photo, and used as the sticker clip and the crop area
     * in getTextureBitmap, so it stays null until the first such draw.
     */
    public Rect imageRect;
    public RectF imageBounds = new RectF();
    private ArrayList<PointF> points = new ArrayList<PointF>();
    private RectF tempRect = new RectF();

    /**
     * Draw order: index 0 is drawn first, the last element on top; hit tests walk the list from
     * the end.
     */
    private ArrayList<Object> stickers = new ArrayList<Object>();

    private TouchDispatcher gestureHandler = new TouchDispatcher(this);
    private TouchDispatcher.TouchState touchState = new TouchDispatcher.TouchState();
    private boolean showControls = true;
    private boolean interactive = true;

    /**
     * fillTransform derives its three boolean arguments from bits 1 and 2 of this value; with 1,
     * the first and third are true and the second false.
     */
    private int flags = 1;

    private StickerActionListener actionListener;
    private Context context;
    private int screenWidth;

    private Rect squareRect;
    private Paint fillPaint;
    private Paint maskPaint;
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    public StickerView(Context context) {
        this(context, null);
        this.context = context;
        init();
    }
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        init();
    }
    @SuppressLint("NewApi")
    void init() {
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        squareRect = new Rect(0, 0, screenWidth / 2, screenWidth / 2);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }
    public void addSticker(StickerRenderer content) {
        stickers.add(content);
    }
    /**
     * Needs at least one sticker, since it sizes the last one in the list, which right after
     * addSticker is the new sticker.
     */
    public void updateTopSticker(Context context,RectF myPos){
        Resources res = context.getResources();
        int stickerPosition = stickers.size();
        if(stickers.get(stickerPosition - 1) instanceof StickerRenderer)
            ((StickerRenderer) stickers.get(stickerPosition - 1)).updateBounds(res, myPos);
    }

    public void setOnActionListener(StickerActionListener l) {
        this.actionListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(image != null) {
            // Width-over-height ratio. Example: a 2000 x 1500 photo gives 1.333; in a 1080 x 1600
            // view the fitted height is 810 and the top offset (1600 - 810) / 2 = 395, giving (0,
            // 395, 1080, 1205). In a 1080 x 700 view 810 exceeds 700, so the photo is 933 x 700
            // with a left offset of about 73.
            float wfactor = image.getWidth() * 1.0f/image.getHeight() * 1.0f;
            float newWidth = 0;
            float newHeight = 0;
            // Calculate new dimensions (either width-wise or height-wise)
            newHeight =(getWidth() * 1.0f) / (wfactor);
            newWidth = getWidth();
            // Cleared first, so a left offset from an earlier, taller image does not stay.
            imageBounds.setEmpty();
            imageBounds.top =  ((getHeight() - newHeight) ) / 2.0f;
            imageBounds.bottom =  ((getHeight() - newHeight)) / 2.0f;
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = (getHeight() * 1.0f) * wfactor;
                imageBounds.left = ( (getWidth() - newWidth)) / 2.0f;
                imageBounds.right = ( (getWidth() - newWidth)) / 2.0f;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                Log.e("View",getHeight()+" height : newHeight"+newHeight);
            }
            // Only left and top of imageBounds feed this rectangle; its size comes from the fitted
            // width and height.
            imageRect = new Rect((int) (imageBounds.left),(int) (imageBounds.top),
                    (int) (newWidth + imageBounds.left),
                    (int) (newHeight + imageBounds.top));
            canvas.drawBitmap(image, null , imageRect,null);
            guidePaint.setColor(Color.BLUE);
        }



        canvas.save();
        // Stickers are clipped to the photo only when its area is wider than 10 px; otherwise they
        // may draw across the whole view. save and restore keep the clip from reaching the guides
        // drawn afterwards.
        if(imageRect != null && imageRect.width() > 10)
            canvas.clipRect(imageRect);

        int count = stickers.size();
        for(int i = 0; i < count; i++) {
            if(stickers.get(i) instanceof StickerRenderer) {
                ((StickerRenderer) stickers.get(i)).draw(canvas);
            }
        }
        canvas.restore();

       if(showControls) {
           drawGuides(canvas);
       }
    }

    /**
     * While a finger is down, draws a circle at each of up to two pointers, with radius pressure
     * times 40, and a line joining them when there are two.
     */
    private void drawGuides(Canvas canvas) {
        // drawing guides
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            // draw circles at the control points
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] radii = touchState.getPressures();
            int numCircles = Math.min(touchState.getPointerCount(), 2);
            for (int i = 0; i < numCircles; i++) {
                canvas.drawCircle(xs[i], ys[i], radii[i] * 20.0f * 2, guidePaint);
            }
            if (numCircles == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }
    }

    // event handlers
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureHandler.onTouchEvent(event);
    }

    // utility functions
    @Override
    public Object getItemAt(TouchDispatcher.TouchState touchState) {
        // Walks from the top of the stack down, so the sticker drawn uppermost wins when stickers
        // overlap.
        float px = touchState.getX();
        float py = touchState.getY();

        int count = stickers.size();
        for(int i = count-1; i >= 0; i--) {
            Object obj = stickers.get(i);
            if (obj instanceof StickerRenderer) {
                if (((StickerRenderer) obj).containsPoint(px, py)) return obj;
            }
        }
        return null;
    }

    @Override
    public void updateTouchState(Object obj, TouchDispatcher.TouchState state) {
        // Removing before adding moves the touched sticker to the end, so it is drawn on top and
        // hit first from then on.
        touchState.set(state);
        if (obj != null) {
            stickers.remove(obj);
            stickers.add(obj);
        }

        invalidate();
    }

    @Override
    public void onTap(Object obj, TouchDispatcher.TouchState state) {
        // Every sticker, topmost first, is checked for a hit on its delete or edit icon regardless
        // of which object the dispatcher passed; the first hit is reported and ends the search.
        // Only when no icon was hit does the tap become onStickerTouched, with obj possibly null.
        boolean tapConsumed = false;
        float px = state.getX();
        float py = state.getY();
        int count = stickers.size();
        for(int i = count-1; i >= 0; i--) {
            Object o = stickers.get(i);
            if (o instanceof StickerRenderer) {
                if (((StickerRenderer) o).isOnDeleteIcon(px, py) && ((StickerRenderer) o).getDeleteIcon() != null) {
                    actionListener.onStickerDeleteRequest(o, true);
                    tapConsumed = true;
                    break;
                }
                if (((StickerRenderer) o).isOnEditIcon(px, py) && ((StickerRenderer) o).getEditIcon() != null) {
                    actionListener.onStickerEditRequest(o, true);
                    tapConsumed = true;
                    break;
                }
            }
        }

        if(!tapConsumed) {
            actionListener.onStickerTouched(obj, state);
        }
    }

    @Override
    public void fillTransform(Object object, BitmapSticker.StickerTransform params) {
        if (object instanceof StickerRenderer) {
            StickerRenderer s = ((StickerRenderer) object);

            // Passes the centre, the mean of the x and y scales, each scale separately and the
            // rotation, with the boolean arguments taken from the bits of flags.
            params.set(s.getCenterX(), s.getCenterY(), 
                    (flags & 2) == 0, 
                    (s.getScaleX() + s.getScaleY()) / 2.0f, 
                    (flags & 2) != 0, 
                    s.getScaleX(), 
                    s.getScaleY(),
                    (flags & 1) != 0,
                            s.getRotation());
        }
    }

    @Override
    public boolean applyTransform(Object object, BitmapSticker.StickerTransform params, TouchDispatcher.TouchState state) {
        // Redraws only when the sticker reports that applying the transform changed it.
        touchState.set(state);
        boolean ret = false;
        if (object instanceof StickerRenderer) {
            ret = ((StickerRenderer)object).applyState(params);
        }
        if (ret) invalidate();
        return ret;
    }

    @Override
    public void onLongPress(Object obj, TouchDispatcher.TouchState state) {
    }

    public boolean hasStickers() {

        return (stickers != null && stickers.size() > 0);
    }
    public Bitmap getBitmap() {
        return image;
    }
    /**
     * Stores the bitmap without redrawing, so the caller must invalidate; returns 1 for a portrait
     * or square photo and 0 for a landscape one.
     */
    public int setImage(Bitmap bm) {
        int bitmapsize = 0;
        if(bm.getWidth() <= bm.getHeight()) {
            image = bm;
            bitmapsize = 1;
        } else {
            image = bm;
        }
        return bitmapsize;
    }
    public ArrayList<Object> getImages() {
        return stickers;
    }

    public void removeSticker(Object object) {
        stickers.remove(object);
        invalidate();
    }
    /**
     * Draws the whole view into an ARGB_8888 bitmap of the view's size, then crops to imageRect,
     * so a draw with a photo must already have happened. Example: a 1080 x 1600 view with the
     * rectangle (0, 395, 1080, 1205) yields a 1080 x 810 image.
     */
    public Bitmap getTextureBitmap() {
        Bitmap texture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(texture);
        draw(canvas);
        return Bitmap.createBitmap(texture, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());

    }

}
