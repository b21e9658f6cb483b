/*
 * Keeps text items in drawing order and acts as the touch dispatcher's callback for them. A new
 * item waits in unplaced until the next draw, because that is when the drawn bounds are first
 * known, and it is then centred once. onTouchEvent claims a gesture only if it starts on an item;
 * the dispatcher then drives the gesture through getItemAt, fillTransform and applyTransform.
 */
package com.km.snappyphotostickers.text;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.sticker.TextItem;

import java.util.ArrayList;

/**
 * The text layer of a sticker view: draws its text items, placing each new one at the centre of
 * the drawn bounds, and moves, scales and rotates an item with the gesture that starts on it.
 */
public class TextManager implements TouchDispatcher.ViewCallback {

    private ArrayList<TextItem> items = new ArrayList<TextItem>();
    /**
     * Items not yet centred; each is placed on its first draw and then removed.
     */
    private ArrayList<TextItem> unplaced = new ArrayList<TextItem>();
    /**
     * The dispatcher calls back into this object for hit tests and transforms.
     */
    private TouchDispatcher touchDispatcher = new TouchDispatcher(this);
    /**
     * Set on each ACTION_DOWN and held for the rest of that gesture.
     */
    private boolean gestureOnItem;

    public void addItem(TextItem item) {
        items.add(item);
        unplaced.add(item);
    }

    public void draw(Canvas canvas, RectF bounds) {
        for (TextItem item : unplaced) {
            BitmapSticker.StickerTransform centre = new BitmapSticker.StickerTransform();
            centre.set(bounds.centerX(), bounds.centerY(), true, 1, false, 1, 1, true, 0);
            item.setFromPattern(centre);
        }
        // Clearing here means later draws keep wherever the gesture moved an item.
        unplaced.clear();
        for (TextItem item : items) {
            item.draw(canvas);
        }
    }

    /**
     * True from a press on a text item until that gesture ends; other gestures are left to the
     * caller.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test is done only on the first touch, so a drag that leaves the item stays with
        // it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureOnItem = findItemAt(event.getX(), event.getY()) != null;
        }
        if (!gestureOnItem) {
            return false;
        }
        touchDispatcher.onTouchEvent(event);
        // Reset after the dispatcher has seen the up or cancel, so it can end the gesture itself.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            gestureOnItem = false;
        }
        return true;
    }

    private TextItem findItemAt(float x, float y) {
        // Searches from the end because later items are drawn on top, so the topmost one wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public Object getItemAt(TouchDispatcher.TouchState touchState) {
        return findItemAt(touchState.getX(), touchState.getY());
    }

    @Override
    public void updateTouchState(Object item, TouchDispatcher.TouchState touchState) {
    }

    @Override
    public void fillTransform(Object item, BitmapSticker.StickerTransform transform) {
        TextItem textItem = (TextItem) item;
        // The uniform scale is the mean of the two axis scales: scaleX 1.2 and scaleY 0.8 give
        // 1.0.
        transform.set(textItem.getCenterX(), textItem.getCenterY(), true,
                (textItem.getScaleX() + textItem.getScaleY()) / 2, false,
                textItem.getScaleX(), textItem.getScaleY(), true, textItem.getRotation());
    }

    @Override
    public boolean applyTransform(Object item, BitmapSticker.StickerTransform transform, TouchDispatcher.TouchState touchState) {
        return ((TextItem) item).setFromPattern(transform);
    }

    /**
     * Taps and long presses on text do nothing, but onTouchEvent still returns true for them, so
     * the caller does not also handle them.
     */
    @Override
    public void onTap(Object item, TouchDispatcher.TouchState touchState) {
    }

    @Override
    public void onLongPress(Object item, TouchDispatcher.TouchState touchState) {
    }
}
