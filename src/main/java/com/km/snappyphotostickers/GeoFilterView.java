/*
 * A drawing view that fits a background bitmap inside its bounds with centred bars and paints a
 * list of sticker, text and filter items over it, plus touch guide circles. Touch events go to a
 * TouchDispatcher, which calls back through the ViewCallback methods here: getItemAt finds the
 * item under the finger, fillTransform reports its current state, applyTransform pushes the change
 * and redraws, and updateTouchState records the touch and raises the selected item. The items list
 * is shared by drawing, hit-testing, filtering and getImages, and its order sets both paint order
 * and hit priority. getFinalBitmapForSave depends on dstRect, which only onDraw assigns.
 */
package com.km.snappyphotostickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker.StickerTransform;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher.TouchState;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher.ViewCallback;
import com.km.snappyphotostickers.sticker.FilterItem;
import com.km.snappyphotostickers.sticker.TextItem;

import java.util.ArrayList;

public class GeoFilterView extends View implements ViewCallback {

	private Bitmap backgroundBitmap, stickerBitmap;
	private Context mContext;
	private RectF dstRect;

	private TouchDispatcher touchHandler = new TouchDispatcher(this);
	private TouchState touchPoint = new TouchState();

	/**
	 * Starts true, so guide circles appear whenever a touch is down.
	 */
	private boolean showGuides = true;
	// Bit flags checked with masks 1 and 2 when building item transforms
	private int flags = 1;

	/**
	 * Holds BitmapSticker, TextItem and FilterItem objects; a later index is painted later and
	 * hit-tested earlier.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private Paint paint = new Paint();

	@Override
	public void onTap(Object item, TouchState touchPoint) {
	}

	@Override
	public void onLongPress(Object item, TouchState touchPoint) {
	}

	/**
	 * Clearing first leaves the list holding exactly this one item.
	 */
	public void setSingleItem(Object item) {
		if (items != null && items.size() > 0)
			items.clear();
		items.add(item);
	}

	/**
	 * The add branch reads the item at size - 1, so it expects at least one item in the list.
	 */
	public void applyFilter(Context c, boolean shouldAddEffect, int param[]) {
		Resources r = c.getResources();
		int size = items.size();
		if (shouldAddEffect) {
			// Will add effect to last item
			if (items.get(size - 1) instanceof FilterItem)
				((FilterItem) items.get(size - 1)).place(r, param);
		} else {
			// will undo
			for (int i = 0; i < items.size(); i++) {
				// Undo targets the first active item, or the last item if none is active, and
				// re-applies the filter to the item before it, or to the item itself at index 0.
				// Only a filter item takes the filter; text and landmarks items are passed over.
				if (items.get(i) instanceof FilterItem) {
					// Example: with [filter A, filter B (active), text C], index 0 is skipped,
					// index 1 matches and the filter is placed on A.
					if (((FilterItem) items.get(i)).isActive()
							|| items.size() == i + 1) {
						if (i == 0)
							((FilterItem) items.get(i)).place(r, param);
						else if (items.get(i - 1) instanceof FilterItem)
							((FilterItem) items.get(i - 1)).place(r, param);
						break;
					}
				} else if (items.get(i) instanceof TextItem) {
					// A text item at index 0 gets no filter, but the loop still stops here.
					if (((TextItem) items.get(i)).isActive() || items.size() == i + 1) {
						if (i > 0 && items.get(i - 1) instanceof FilterItem)
							((FilterItem) items.get(i - 1)).place(r, param);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (backgroundBitmap != null) {
			// Example: a 1000x500 background in a 1080x1920 view gives ratio 2, height 540 and top
			// padding 690; in a 1080x400 view 540 exceeds 400, so height becomes 400, width 800
			// and left padding 140.
			float aspectRatio = backgroundBitmap.getWidth() * 1.0f
					/ backgroundBitmap.getHeight() * 1.0f;
			float newHeight = getWidth() * 1.0f / aspectRatio;
			float newWidth = getWidth();

			RectF padding = new RectF();
			padding.top = (getHeight() - newHeight) / 2;
			padding.bottom = (getHeight() - newHeight) / 2;
			if (newHeight > getHeight() * 1.0f) {
				newHeight = getHeight();
				newWidth = getHeight() * 1.0f * aspectRatio;
				padding.left = (getWidth() - newWidth) / 2;
				padding.right = (getWidth() - newWidth) / 2;
				padding.top = 0;
				padding.bottom = 0;

			}
			// Truncating to whole pixels keeps the later crop in getFinalBitmapForSave on integer
			// bounds.
			dstRect = new RectF((int) (padding.left), (int) (padding.top),
					(int) (newWidth + padding.left),
					(int) (newHeight + padding.top));

			canvas.drawBitmap(backgroundBitmap, null, dstRect, null);
		}

		int length = items.size();

		canvas.save();
		for (int i = 0; i < length; i++) {
			// A failure while drawing a sticker in this pass is logged and the loop moves on.
			try {
				if (items.get(i) instanceof BitmapSticker)
					((BitmapSticker) items.get(i)).draw(canvas);
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}

		// Items are painted in list order, so later items cover earlier ones.
		for (int i = 0; i < length; i++) {
			if (items.get(i) instanceof TextItem)
				((TextItem) items.get(i)).draw(canvas);
			else if (items.get(i) instanceof FilterItem)
				((FilterItem) items.get(i)).draw(canvas);
			else if (items.get(i) instanceof BitmapSticker)
				((BitmapSticker) items.get(i)).draw(canvas);
		}

		canvas.restore();

		if (showGuides)
			drawGuides(canvas);
	}

	private void drawGuides(Canvas canvas) {

		if (touchPoint.isDown()) {
			paint.setColor(0xff00ff00);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			final float x[] = touchPoint.getXs(), y[] = touchPoint.getYs(), hw[] = touchPoint
					.getPressures();

			// Only the first two pointers get circles; any further fingers are ignored.
			final int count = Math.min(touchPoint.getPointerCount(), 2);
			for (int i = 0; i < count; i++) {
				// The radius is 40 times the pointer's pressure, so a pressure of 0.5 gives 20
				// pixels.
				canvas.drawCircle(x[i], y[i], 20 * 2 * hw[i], paint);
			}
			if (count == 2) {
				paint.setStrokeWidth(2);
				canvas.drawLine(x[0], y[0], x[1], y[1], paint);
			}
		}
	}

	public GeoFilterView(Context context) {
		super(context);
		mContext = context;
	}

	public GeoFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GeoFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * No invalidate here, so the new background appears on the next redraw.
	 */
	public void setBitmap(Bitmap b) {

		backgroundBitmap = b;

	}

	/**
	 * In this view the decoded bitmap is read only by getBitmap, not by onDraw.
	 */
	public void setSticker(int mResId) {
		stickerBitmap = BitmapFactory.decodeResource(getResources(),
				mResId);
		invalidate();
	}

	/**
	 * Renders the whole view off-screen, then crops to dstRect so the saved image holds only the
	 * fitted background area without the letterbox bars. dstRect is only assigned inside onDraw
	 * when a background bitmap is set, so this returns null when there is none.
	 */
	public Bitmap getFinalBitmapForSave() {
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		// Drawing runs onDraw, which sets dstRect, so the null check must come after this call.
		draw(canvas);
		if (dstRect == null)
			return null;

		bmp = Bitmap.createBitmap(bmp, (int) dstRect.left, (int) dstRect.top,
				(int) dstRect.width(), (int) dstRect.height());

		return bmp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouchEvent(event);
	}

	@Override
	public Object getItemAt(TouchState point) {
		float x = point.getX(), y = point.getY();

		int length = items.size();

		// Scanning from the end gives the topmost painted item first claim on the touch.
		for (int i = length - 1; i >= 0; i--) {
			Object object = items.get(i);
			if (object instanceof TextItem) {
				if (((TextItem) object).contains(x, y))
					return object;
			} else {
				if (object instanceof FilterItem) {
					if (((FilterItem) object).contains(x, y))
						return object;
				} else if (object instanceof BitmapSticker)
				if (((BitmapSticker) object).contains(x, y))
					return object;
			}
		}

		for (int i = length - 1; i >= 0; i--) {
			Object object = items.get(i);

			if (object instanceof BitmapSticker) {
				if (((BitmapSticker) object).contains(x, y)) {
					return object;
				}
			}
		}
		return null;
	}

	@Override
	public boolean applyTransform(Object item, StickerTransform diff,
			TouchState currentPoint) {
		// Stored so drawGuides can draw circles at the current fingers.
		touchPoint.set(currentPoint);

		boolean result = false;
		// Any item that is neither a FilterItem nor a BitmapSticker is cast to TextItem.
		if (item instanceof FilterItem) {
			result = ((FilterItem) item).setFromPattern(diff);
		} else if (item instanceof BitmapSticker)
			result = ((BitmapSticker) item).applyTransform(diff);
		else
			result = ((TextItem) item).setFromPattern(diff);

		// A redraw is requested only when the item accepted the change.
		if (result) {
			invalidate();
			return true;
		}
		return false;
	}

	public Bitmap getBitmap() {
		return stickerBitmap;
	}

	/**
	 * Returns the live list, so changes made by callers affect drawing and hit-testing.
	 */
	public ArrayList<Object> getImages() {
		return items;

	}

	@Override
	public void fillTransform(Object item, StickerTransform t) {
		if (item instanceof TextItem) {
			TextItem myItem = (TextItem) item;
			// The booleans come from flags: bit 2 clear gives true before the averaged scale and
			// false before the separate x and y scales, and bit 1 set gives true before the
			// rotation; the default flags of 1 yield true, false, true. Scales of 1.2 and 0.8
			// average to 1.0.
			t.set(myItem.getCenterX(), myItem.getCenterY(),
					(flags & 2) == 0, (myItem.getScaleX() + myItem
							.getScaleY()) / 2, (flags & 2) != 0,
					myItem.getScaleX(), myItem.getScaleY(), (flags & 1) != 0,
					myItem.getRotation());
		} else if (item instanceof FilterItem) {
			FilterItem myItem = (FilterItem) item;
			t.set(myItem.getCenterX(), myItem.getCenterY(),
					(flags & 2) == 0, (myItem.getScaleX() + myItem.getScaleY()) / 2, (flags & 2) != 0,
					myItem.getScaleX(), myItem.getScaleY(), (flags & 1) != 0,
					myItem.getRotation());
		} else {
			BitmapSticker myItem = (BitmapSticker) item;
			t.set(myItem.getCenterX(), myItem.getCenterY(),
					(flags & 2) == 0, (myItem.getScaleX() + myItem.getScaleY()) / 2, (flags & 2) != 0,
					myItem.getScaleX(), myItem.getScaleY(), (flags & 1) != 0,
					myItem.getRotation());
		}
	}

	@Override
	public void updateTouchState(Object selected, TouchState current) {
		// Stored so drawGuides can show the fingers even when no item is selected.
		touchPoint.set(current);
		if (selected != null) {
			// Removing and re-adding moves the item to the end of the list, so it is drawn last
			// and hit-tested first by getItemAt.
			items.remove(selected);
			items.add(selected);
		}
		invalidate();
	}
}
