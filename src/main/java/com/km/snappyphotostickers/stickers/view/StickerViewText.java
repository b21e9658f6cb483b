/*
 * Works like StickerView with a text layer added on top. Strings from addText become items in a
 * TextManager that is created on first use. That manager is drawn over the stickers inside the
 * clipped picture area and gets first claim on every touch event. Touches it does not consume go
 * to a TouchDispatcher, which reads and writes sticker geometry through getItemAt, fillTransform
 * and applyTransform. The background is letterboxed into the view, setting bitmapBounds for
 * clipping and for the crop in getFinalBitmapForSave.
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

import com.km.snappyphotostickers.sticker.TextItem;
import com.km.snappyphotostickers.text.TextManager;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.stickers.model.BitmapSticker2;
import com.km.snappyphotostickers.stickers.model.ImageSticker;
import com.km.snappyphotostickers.stickers.model.Layer;
import com.km.snappyphotostickers.stickers.model.PathSticker;

import java.util.ArrayList;

public class StickerViewText extends View implements TouchDispatcher.ViewCallback
{

	/**
	 * Both callbacks are invoked without a check, so a listener must be set before any touch
	 * arrives.
	 */
	public interface StickerViewTextListener
	{
		void onTouchStart();
		void onStickerLongPress(Object layer, TouchDispatcher.TouchState p);
	}

	private ArrayList<Layer> layers = new ArrayList<Layer>();
	/**
	 * Draw order is list order: the last entry is painted on top and is hit-tested first.
	 */
	private ArrayList<Object> stickers = new ArrayList<Object>();
	private TouchDispatcher touchHandler = new TouchDispatcher(this);
	private TouchDispatcher.TouchState touchPoint = new TouchDispatcher.TouchState();
	private Paint paint = new Paint();
	private boolean showGuides = true;
	private Bitmap bitmap;
	/**
	 * Set only by drawBackground, so it stays null, and no text is drawn, until a background
	 * bitmap has been drawn.
	 */
	private RectF bitmapBounds;
	/**
	 * Same bit flags as StickerView: bit 1 enables rotation and bit 2 switches to separate X/Y
	 * scale, so 1 means rotation with uniform scale.
	 */
	private int stickerMode = 1;
	private Context context;
	private StickerViewTextListener longClickListener;
	/**
	 * Null until the first non-empty addText, and both onDraw and onTouchEvent check it before
	 * use.
	 */
	private TextManager textManager;
	
	//==============================================================================================
    // Constructors
    //==============================================================================================

    public StickerViewText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only this constructor sets a black background; the inflation constructors leave the
     * background to the layout.
     */
    public StickerViewText(Context context)
    {
        this(context, null);
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
    }

    public StickerViewText(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }
    
    public void addText(String content){
    	
    	// Null or empty content adds nothing, yet a redraw is still requested.
    	if( content!= null && content.length()>0){
    		TextItem textItem = new TextItem(content);
    		textItem.setMode(0);
    		if(textManager == null)
    			textManager= new TextManager();
    		textManager.addItem(textItem);
    	}
    	
    	invalidate();
    }

    public void setBitmap(Bitmap bitmap)
    {
        // No redraw is requested here; the background and its bounds change on the next onDraw.
        this.bitmap = bitmap;
    }

	/**
	 * Add a new sticker to the canvas.
	 */
	public void addSticker(Object object)
	{

		if(object instanceof ImageSticker)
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
			// With three entries and none on top, the loop stops at i = 2, so the new sticker
			// lands at index 2, just below the former last entry.
			stickers.add(i,object);
			// Using the layer count before the add makes each new layer's index equal its position
			// in the layer list.
			layer.setIndex(getLayers().size());
			// The thumbnail is scaled to a fixed 50 by 50 pixels, ignoring the aspect ratio.
			layer.setThumbnail(Bitmap.createScaledBitmap(((BitmapSticker) object).getBitmap(), 50, 50, true));

			getLayers().add(layer);
		}

	}

	/**
	 * Both paths need a non-empty list. The else branch places the sticker below the first
	 * on-top sticker, or below the last.
	 */
	public void applyPosition(Context context, boolean topLayer, int[] position){
		Resources resources = context.getResources();

		int i = 0;

		int layerCount = stickers.size();
		// Only the last entry is placed, and only if it is an ImageSticker, BitmapSticker or
		// PathSticker.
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
			// Example: for [A, B, C] with B on top, i stops at 1 and A is placed; with none on
			// top, i stops at 2 and B is placed.
			for (i=0; i<stickers.size(); i++)
			{
				if(stickers.get(i) instanceof BitmapSticker){
					if(((BitmapSticker)stickers.get(i)).isOnTop() == true){
						((BitmapSticker)stickers.get(i == 0? i : i-1)).place(resources, position);
						break;
					}
					if(stickers.size() == (i+1)) {
						((BitmapSticker)stickers.get(i == 0? i : i-1)).place(resources, position);
						break;
					}
				}
				else {
					if(((BitmapSticker2)stickers.get(i)).isOnTop() == true){
						((BitmapSticker)stickers.get(i == 0? i : i-1)).place(resources, position);
						break;
					}
					if(stickers.size() == (i+1)) {
						((BitmapSticker)stickers.get(i == 0? i : i-1)).place(resources, position);
						break;
					}
				}

			}
		}
	}

	/**
	 * Counts all stickers, whereas getLayersCount counts only Layer records.
	 */
	@Deprecated
	public int getStickersCount()
	{
		return stickers.size();
	}

	public int getLayersCount(){
		return layers.size();
	}

	public void setOnLongClickListener(StickerViewTextListener longClickListener)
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
        // The clip keeps stickers, and later the text, inside the picture area; save and restore
        // share the same null test.
        if (bitmapBounds != null)
        {
	        canvas.save();
	        canvas.clipRect(bitmapBounds);
        }

		final int count = stickers.size();
		for (int i = 0; i < count; i++)
		{
			// The first matching type picks the draw call, and anything matching none of the first
			// three is drawn as a PathSticker.
			if(stickers.get(i) instanceof BitmapSticker2)
				((BitmapSticker2)stickers.get(i)).draw(canvas);
			else if (stickers.get(i) instanceof ImageSticker)
				((ImageSticker)stickers.get(i)).draw(canvas);
			else if (stickers.get(i) instanceof BitmapSticker)
				((BitmapSticker)stickers.get(i)).draw(canvas);
			else
				((PathSticker)stickers.get(i)).draw(canvas);
		}

        if (bitmapBounds != null){
			// Text is drawn after every sticker and before restore, so it sits on top and is
			// clipped to the picture.
			if(textManager != null){
				textManager.draw(canvas,bitmapBounds);
			}
        	canvas.restore();
        }


		// Drawn after restore, so the guides can extend past the picture.
		if (showGuides)
			drawTouchGuides(canvas);

    }

    /**
     * Fits the bitmap to the view width first and falls back to the view height when that is too
     * tall, centring on the other axis. Example: a 720x1280 view with an 800x600 bitmap gives
     * height 540 and bounds (0, 370, 720, 910).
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

			// Edges are truncated to whole pixels, and left stays 0 in the width-fit case because
			// a new RectF starts at zero.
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
				// Radius is pressure times 40, so a pressure of 0.25 draws a 10-pixel ring.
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
		// The listener is told first, for every event, before text or stickers see it.
		longClickListener.onTouchStart();


		// Text gets first claim on the event. When it consumes the event, the view redraws and the
		// TouchDispatcher never sees it, so that gesture moves no sticker underneath.
		if(textManager != null && textManager.onTouchEvent(event)){

			invalidate();
			return true;

			
		}
		else
			return touchHandler.onTouchEvent(event);
	}

	/**
	 * Returns the topmost sticker under the point, or null when none contains it.
	 */
	@Override
	public Object getItemAt(TouchDispatcher.TouchState p)
	{
		// check from top to bottom
		float x = p.getX(), y = p.getY();
		for (int i = stickers.size() - 1; i >= 0; i--)
		{
			final Object sticker = stickers.get(i);

			if (sticker instanceof BitmapSticker2)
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
		// Only the guides change; no sticker is altered.
		touchPoint.set(p);
		invalidate();
	}

	@Override
	public void fillTransform(Object sticker, BitmapSticker.StickerTransform geometry)
	{

		 // Example with mode 1: scales of 1.5 and 0.5 are reported as a uniform 1.0 with rotation
		 // enabled and separate X/Y scaling off.
		 if(sticker instanceof BitmapSticker2)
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
		// The touch state is stored even if the sticker rejects the change; a redraw follows only
		// on acceptance.
		touchPoint.set(p);
		boolean result;

		if(sticker instanceof ImageSticker)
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
	 * Drawing offscreen runs onDraw, which sets bitmapBounds, so text and stickers are captured
	 * and then cropped to the picture. This needs a background bitmap and a view of non-zero size.
	 */
	public Bitmap getFinalBitmapForSave()
	{
		Bitmap finalBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		this.draw(canvas);

		return Bitmap.createBitmap(finalBitmap, (int)bitmapBounds.left, (int)bitmapBounds.top, (int)bitmapBounds.width(), (int)bitmapBounds.height());
	}

	//=======================================


	@Override
	public void onTap(Object sticker, TouchDispatcher.TouchState p)
	{
	}

	@Override
	public void onLongPress(Object stickerContent, TouchDispatcher.TouchState p)
	{
		// Passes the sticker found by the dispatcher, possibly null, to the listener.
		longClickListener.onStickerLongPress(stickerContent, p);
	}
	
	
	//==============================================================================================
    // data management
    //==============================================================================================

	public void removeLayer(BitmapSticker sticker){

		stickers.remove(sticker);
		// Removes the first layer whose index is the sticker's.
		for(int i = 0; i < getLayers().size(); i++){
			if(getLayers().get(i).getIndex() == sticker.getLayerIndex()){
				getLayers().remove(i);
				break;
			}
		}
		// Redraws at once so the removed sticker disappears.
		invalidate();
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public ArrayList<Object> getImages()
	{
		// The live list is returned, so callers that change it change what is drawn.
		return stickers;
	}
	public ArrayList<Layer> getLayers(){
		return layers;
	}
	public void setLayers(ArrayList<Layer> layers){
		// The given list is adopted, not copied, so later addSticker calls append to it.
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
		if(bitmap != null)
		{
			// Recycled here, so setBitmap must supply a new bitmap before the view can show a
			// background again.
			bitmap.recycle();
			bitmap = null;
		}
		// Only a request to the runtime, which may ignore it.
		System.gc();
		super.onDetachedFromWindow();
	}
}
