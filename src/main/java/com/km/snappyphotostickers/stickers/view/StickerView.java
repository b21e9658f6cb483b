/*
 * Composes a sticker picture by letterboxing a background bitmap into the view, which also sets
 * bitmapBounds. That rectangle clips the stickers as they are drawn and is the area
 * getFinalBitmapForSave crops to. Stickers live in one mixed-type list whose order is the draw
 * order: later entries are painted on top, and the list read backwards is the hit-test order. A
 * TouchDispatcher owns the gesture logic and calls back in: getItemAt picks a sticker,
 * fillTransform reads its geometry and applyTransform writes the new geometry. Stickers taken by
 * the else branch of addSticker also get a Layer record with a thumbnail, kept in a separate list
 * that removeLayer trims.
 */
package com.km.snappyphotostickers.stickers.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.stickers.StickerRenderer;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.stickers.model.BitmapSticker2;
import com.km.snappyphotostickers.stickers.model.ImageSticker;
import com.km.snappyphotostickers.stickers.model.Layer;
import com.km.snappyphotostickers.stickers.model.PathSticker;

import java.util.ArrayList;

/**
 * Canvas view that draws a fitted background bitmap, then every sticker in list order, and routes
 * touches through a TouchDispatcher that calls back into this class.
 */
public class StickerView extends View implements TouchDispatcher.ViewCallback
{

	/**
	 * onTouchEvent and onLongPress call this listener directly, so setOnLongClickListener must run
	 * before the view receives any touch.
	 */
	public interface StickerViewListener
	{
		void onTouchStart();
		void onStickerLongPress(Object layer, TouchDispatcher.TouchState p);
	}

	/**
	 * Holds Layer records only for stickers added through the else branch of addSticker, so its
	 * size can differ from the sticker list.
	 */
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	/**
	 * Mixed sticker list where index order is draw order; the last entry is drawn on top and is
	 * hit first.
	 */
	private ArrayList<Object> stickers = new ArrayList<Object>();
	/**
	 * Built with this view as its callback, so every gesture ends in getItemAt, fillTransform,
	 * applyTransform, updateTouchState or onLongPress here.
	 */
	private TouchDispatcher touchHandler = new TouchDispatcher(this);
	/**
	 * Copy of the latest pointer positions and pressures, written by updateTouchState and
	 * applyTransform and read by drawTouchGuides.
	 */
	private TouchDispatcher.TouchState touchPoint = new TouchDispatcher.TouchState();
	private Paint paint = new Paint();
	private boolean showGuides = true;
	private Bitmap bitmap;
	/**
	 * Screen rectangle the background was last drawn into; it stays null until onDraw runs with a
	 * bitmap set.
	 */
	private RectF bitmapBounds;
	/**
	 * Bit flags read in fillTransform: bit 1 enables rotation, bit 2 switches from uniform
	 * scale to separate X/Y scale. The value 1 means rotation plus uniform scale.
	 */
	private int stickerMode = 1;
	private Context context;
	private StickerViewListener longClickListener;
	
	//==============================================================================================
    // Constructors
    //==============================================================================================

    public StickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only this constructor sets a black background; the two constructors used for layout
     * inflation keep whatever the layout supplies.
     */
    public StickerView(Context context)
    {
        this(context, null);
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
    }

    public StickerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * No redraw is requested here; the new bitmap and its bounds take effect on the next onDraw.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

	/**
	 * Add a new sticker to the canvas.
	 */
	public void addSticker(Object object)
	{
		if (object instanceof StickerRenderer)
		{
			stickers.add(object);
		}
		else if(object instanceof ImageSticker)
		{
			stickers.add(object);
		}
		else if(object instanceof  BitmapSticker)
		{
			stickers.add(object);

		}
		else if(object instanceof PathSticker)
		{
			stickers.add(object);
		}
		else if(object instanceof BitmapSticker2)
		{
			stickers.add(object);
		}
		else
		{


			Layer layer = new Layer();

			int i = 0;

			// insert below the first sticker that stays on top, or before the last one
			for (i=0;i<stickers.size(); i++){
				if(((BitmapSticker)stickers.get(i)).isOnTop() == true){
					break;
				} else if(stickers.size() == (i + 1)) {
					break;
				}
			}
			if(stickers.size()==0) i=0;
			stickers.add(i,object);
			// Index is the layer count before the add, so each layer's index is its position.
			layer.setIndex(getLayers().size());
			// The thumbnail is squeezed to a fixed 50 by 50 pixels whatever the sticker's aspect
			// ratio.
			layer.setThumbnail(Bitmap.createScaledBitmap(((BitmapSticker) object).getBitmap(), 50, 50, true));

			getLayers().add(layer);
		}

	}

	/**
	 * Both branches read the list, so it must not be empty when this is called. With topLayer only
	 * the last entry is placed, and only if it is an ImageSticker, BitmapSticker or PathSticker.
	 */
	public void applyPosition(Context context, boolean topLayer, int[] position){
		Resources resources = context.getResources();

		int i = 0;

		int layerCount = stickers.size();
        if(topLayer){
            if(stickers.get(layerCount-1) instanceof ImageSticker){
                ((ImageSticker) stickers.get(layerCount-1)).place(resources, position);
            }

            if(stickers.get(layerCount-1) instanceof BitmapSticker){
                ((BitmapSticker) stickers.get(layerCount - 1)).place(resources, position);
            }

            if(stickers.get(layerCount-1) instanceof PathSticker){
                ((PathSticker) stickers.get(layerCount - 1)).place(resources, position);
            }
        }

        else {
            // The position goes to the sticker just below the first on-top sticker, or just below
            // the last one; at index 0 that sticker itself. Only a BitmapSticker takes it: a
            // renderer entry has no on-top flag, and a renderer target is passed over.
            for (i=0; i<stickers.size(); i++)
		    {
                // Example: for [A, B, C] with B on top, the loop stops at i = 1 and A is placed;
                // with none on top it stops at i = 2 and B is placed.
                Object target = stickers.get(i == 0? i : i-1);
                if(stickers.get(i) instanceof BitmapSticker){
                    if(((BitmapSticker)stickers.get(i)).isOnTop() == true){
                        if(target instanceof BitmapSticker)
                            ((BitmapSticker)target).place(resources, position);
                        break;
                    }
                    if(stickers.size() == (i+1)) {
                        if(target instanceof BitmapSticker)
                            ((BitmapSticker)target).place(resources, position);
                        break;
                    }
                }
                else {
                    if(stickers.get(i) instanceof BitmapSticker2 && ((BitmapSticker2)stickers.get(i)).isOnTop() == true){
                        ((BitmapSticker)stickers.get(i == 0? i : i-1)).place(resources, position);
                        break;
                    }
                    if(stickers.size() == (i+1)) {
                        if(target instanceof BitmapSticker)
                            ((BitmapSticker)target).place(resources, position);
                        break;
                    }
                }

		    }
        }
	}

	/**
	 * Counts every sticker, while getLayersCount counts only Layer records, so the two numbers can
	 * differ.
	 */
	@Deprecated
	public int getStickersCount()
	{
		return stickers.size();
	}

	public int getLayersCount(){
		return layers.size();
	}

	public void setOnLongClickListener(StickerViewListener longClickListener)
	{
		this.longClickListener = longClickListener;
	}
	
	
	//==============================================================================================
    // Rendering
    //==============================================================================================
	
    @Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawBackground(canvas);
        // Clipping to the picture hides any part of a sticker that hangs past the background; save
        // and restore sit under the same null test so they stay paired.
        if (bitmapBounds != null)
        {
	        canvas.save();
	        canvas.clipRect(bitmapBounds);
        }

		final int count = stickers.size();
		for (int i = 0; i < count; i++)
		{
			// The first matching type picks the draw call, and an entry matching none of the first
			// four is cast to PathSticker.
			if (stickers.get(i) instanceof StickerRenderer)
				((StickerRenderer)stickers.get(i)).draw(canvas);
			else if(stickers.get(i) instanceof BitmapSticker2)
				((BitmapSticker2)stickers.get(i)).draw(canvas);
			else if (stickers.get(i) instanceof ImageSticker)
				((ImageSticker)stickers.get(i)).draw(canvas);
			else if (stickers.get(i) instanceof BitmapSticker)
				((BitmapSticker)stickers.get(i)).draw(canvas);
			else
				((PathSticker)stickers.get(i)).draw(canvas);
		}

        if (bitmapBounds != null)
        canvas.restore();

		// Guides are drawn after restore, so they are not clipped to the picture area.
		if (showGuides)
			drawTouchGuides(canvas);

    }


	/**
	 * Fits the bitmap to the view width first and, if that is too tall, to the view height,
	 * centring on the other axis. Example: a 1080x1920 view with a 2000x1000 bitmap gives height
	 * 540 and bounds (0, 690, 1080, 1230); a 1000x3000 bitmap would need height 3240, so it gets
	 * width 640 and bounds (220, 0, 860, 1920).
	 */
	private void drawBackground(Canvas canvas)
	{
		if(bitmap != null){

			float resultBitmapAspectRatio = (1.0f*bitmap.getWidth())/(1.0f*bitmap.getHeight());
			float fitHeightAspectRatio = (1*getWidth())/(1*resultBitmapAspectRatio);
			float fitWidth = getWidth();
			float fitHeight = fitHeightAspectRatio;
			float top = 0;
			RectF destinationRect = new RectF();

			destinationRect.top = (getHeight()-fitHeightAspectRatio)/2;
			destinationRect.bottom = (getHeight()-fitHeightAspectRatio)/2;

			if(fitHeightAspectRatio > (getHeight()*1.0f)){
				float fitWidthAspectRatio = (1*getHeight())*resultBitmapAspectRatio;

				fitHeight = getHeight();
				fitWidth = fitWidthAspectRatio;

				destinationRect.left = (getWidth()-fitWidthAspectRatio)/2;
				destinationRect.right = (getWidth()-fitWidthAspectRatio)/2;
				destinationRect.top = top;
				destinationRect.bottom = top;
			}

			// Coordinates are truncated to whole pixels; in the width-fit case left stays 0
			// because a new RectF starts at zero.
			bitmapBounds = new RectF((int)destinationRect.left, (int)destinationRect.top, (int)(fitWidth+destinationRect.left), (int)(fitHeight+destinationRect.top));
			canvas.drawBitmap(bitmap, null, bitmapBounds, null);
		}
	}

	private void drawTouchGuides(Canvas canvas)
	{
		if (touchPoint.isDown())
		{
			// draw multi-touch crosshairs
			paint.setColor(0xFF00FF00);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			float[] x = touchPoint.getXs();
			float[] y = touchPoint.getYs();
			float[] size = touchPoint.getPressures();
			int pointerCount = Math.min(touchPoint.getPointerCount(), 2); // a maximum of 2 pointers
			for (int i = 0; i < pointerCount; i++)
			{
				// Radius is pressure times 40, so a pressure of 0.5 draws a 20-pixel ring.
				canvas.drawCircle(x[i], y[i], size[i] * 20f * 2, paint);
			}
			if (pointerCount == 2)
			{
				paint.setStrokeWidth(2);
				canvas.drawLine(x[0], y[0], x[1], y[1], paint);
			}
		}
	}
	
	
	//==============================================================================================
    // User Interaction
    //==============================================================================================

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The listener hears every event whether or not the dispatcher then handles it, and the
		// dispatcher's result is returned as the consumed flag.
		longClickListener.onTouchStart();
		return touchHandler.onTouchEvent(event);
	}

	/**
	 * Returns the topmost sticker containing the point, or null when none does, so a touch on
	 * overlapping stickers grabs the one drawn last.
	 */
	@Override
	public Object getItemAt(TouchDispatcher.TouchState p)
	{
		// check from top to bottom
		float x = p.getX(), y = p.getY();
		for (int i = stickers.size() - 1; i >= 0; i--)
		{
			final Object sticker = stickers.get(i);
			if (sticker instanceof StickerRenderer)
			{
				if (((StickerRenderer)sticker).containsPoint(x, y))
					return sticker;
			}

			else if (sticker instanceof BitmapSticker2)
			{
				if (((BitmapSticker2)sticker).contains(x, y))
					return sticker;
			}

			else if (sticker instanceof ImageSticker)
			{
				if (((ImageSticker)sticker).contains(x, y))
					return sticker;
			}

			else if(sticker instanceof BitmapSticker)
			{

				if (((BitmapSticker)sticker).contains(x, y))
					return sticker;
			}

			else if (sticker instanceof PathSticker)
			{
				if (((PathSticker)sticker).contains(x, y))
					return sticker;

			}
		}

		return null;
	}

	@Override
	public void updateTouchState(Object sticker, TouchDispatcher.TouchState p)
	{
		// Only the guide overlay changes; the sticker itself is left as it is.
		touchPoint.set(p);
		invalidate();
	}

	@Override
	public void fillTransform(Object sticker, BitmapSticker.StickerTransform geometry)
	{

		// Example with mode 1: scales of 1.2 and 0.8 are reported as a uniform scale of 1.0,
		// separate X/Y scaling is off and rotation is on.
		if (sticker instanceof StickerRenderer)
		{
			StickerRenderer s = (StickerRenderer)sticker;
			geometry.set(s.getCenterX(), s.getCenterY(),
					(stickerMode & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
					(stickerMode & 2) != 0, s.getScaleX(), s.getScaleY(),
					(stickerMode & 1) != 0, s.getRotation());
		}
		else if(sticker instanceof BitmapSticker2)
		{
			BitmapSticker2 b = (BitmapSticker2)sticker;
			geometry.set(b.getCenterX(), b.getCenterY(),
					(stickerMode & 2) == 0, (b.getScaleX() + b.getScaleY()) / 2,
					(stickerMode & 2) != 0, b.getScaleX(), b.getScaleY(),
					(stickerMode & 1) != 0, b.getRotation());
		}
		else if (sticker instanceof ImageSticker)
		{
			ImageSticker b = (ImageSticker)sticker;
			geometry.set(b.getCenterX(), b.getCenterY(),
					(stickerMode & 2) == 0, (b.getScaleX() + b.getScaleY()) / 2,
					(stickerMode & 2) != 0, b.getScaleX(), b.getScaleY(),
					(stickerMode & 1) != 0, b.getRotation());
		}

		else if(sticker instanceof BitmapSticker)
		{
			BitmapSticker b = (BitmapSticker)sticker;
			geometry.set(b.getCenterX(), b.getCenterY(),
					(stickerMode & 2) == 0, (b.getScaleX() + b.getScaleY()) / 2,
					(stickerMode & 2) != 0, b.getScaleX(), b.getScaleY(),
					(stickerMode & 1) != 0, b.getRotation());
		}

		else
		{
			PathSticker b = (PathSticker)sticker;
			geometry.set(b.getCenterX(), b.getCenterY(),
					(stickerMode & 2) == 0, (b.getScaleX() + b.getScaleY()) / 2,
					(stickerMode & 2) != 0, b.getScaleX(), b.getScaleY(),
					(stickerMode & 1) != 0, b.getRotation());
		}
	}


	@Override
	public boolean applyTransform(Object sticker, BitmapSticker.StickerTransform geometry, TouchDispatcher.TouchState p)
	{
		// The touch state is stored even when the sticker rejects the change, but a redraw is
		// requested only when it accepts.
		touchPoint.set(p);
		boolean result;
		if (sticker instanceof StickerRenderer)
			result = ((StickerRenderer)sticker).applyState(geometry);

		else if(sticker instanceof ImageSticker)
			result = ((ImageSticker)sticker).applyTransform(geometry);
		else if(sticker instanceof BitmapSticker)
			result = ((BitmapSticker)sticker).applyTransform(geometry);
		else if(sticker instanceof PathSticker)
			result = ((PathSticker)sticker).applyTransform(geometry);
		else  result = ((BitmapSticker2)sticker).applyTransform(geometry);

		if (result)
			invalidate();
		return result;
	}

	/**
	 * Drawing into an offscreen bitmap runs onDraw, which sets bitmapBounds, and the result is
	 * then cropped to that rectangle so the margins around the picture are dropped. This needs a
	 * background bitmap and a laid-out view of non-zero size. Touch guides are part of the capture
	 * if a pointer is down at the time.
	 */
	public Bitmap getFinalBitmapForSave()
	{
		Bitmap finalBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		this.draw(canvas);

		return Bitmap.createBitmap(finalBitmap, (int)bitmapBounds.left, (int)bitmapBounds.top, (int)bitmapBounds.width(), (int)bitmapBounds.height());
	}
	
	/**
	 * Only the last sticker is updated, and only when it is a StickerRenderer; the list must not
	 * be empty.
	 */
	public void applyCrop(Context context, RectF cropPos)
	{
		Resources resources = context.getResources();

		int layerCount = stickers.size();
		
		if(stickers.get(layerCount-1) instanceof  StickerRenderer){
			((StickerRenderer)stickers.get(layerCount - 1)).updateBounds(resources, cropPos);
			
		}
	}
	
	
	
	//=======================================


	@Override
	public void onTap(Object sticker, TouchDispatcher.TouchState p)
	{
	}

	@Override
	public void onLongPress(Object stickerContent, TouchDispatcher.TouchState p)
	{
		// Hands the sticker the dispatcher found, which may be null, to the listener together with
		// the touch state.
		longClickListener.onStickerLongPress(stickerContent, p);
	}
	
	
	//==============================================================================================
    // data management
    //==============================================================================================

	public void removeLayer(BitmapSticker sticker){

		// After removal, the loop deletes the first Layer whose index is the sticker's.
		stickers.remove(sticker);
		// The layers left behind keep their stored indexes; none of them are renumbered.
		for(int i = 0; i < getLayers().size(); i++){
			if(getLayers().get(i).getIndex() == sticker.getLayerIndex()){
				getLayers().remove(i);
				break;
			}
		}
		invalidate();
	}
	/**
	 * Removes the sticker by equality and leaves the layer list as it is.
	 */
	public void removeSticker(StickerRenderer sticker)
	{
		stickers.remove(sticker);
		invalidate();
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public ArrayList<Object> getImages()
	{
		// The live list is returned, so a caller that changes it changes the draw order directly.
		return stickers;
	}
	public ArrayList<Layer> getLayers(){
		return layers;
	}
	public void setLayers(ArrayList<Layer> layers){
		// The given list is adopted rather than copied, so later addSticker calls append to the
		// caller's list.
		this.layers = layers;
	}

	public int[] getSavedImageDimension() {
		// Needs a background bitmap, which is null after the view is detached.
		return new int[]{bitmap.getWidth(), bitmap.getHeight()};
	}

    public int[] getViewDimension() {
        return new int[]{getWidth(), getHeight()};
	}

	@Override
	protected void onDetachedFromWindow() {
		// The bitmap is recycled, so it cannot be drawn again and setBitmap must supply a new one
		// if the view is reused.
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		// This only asks the runtime for a collection, and the runtime may ignore the request.
		System.gc();
		super.onDetachedFromWindow();
	}
}
