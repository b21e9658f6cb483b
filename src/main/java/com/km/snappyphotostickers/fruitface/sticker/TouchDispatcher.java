package com.km.snappyphotostickers.fruitface.sticker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into sticker gestures for a view: one finger drags the item under it, two
 * fingers scale and rotate it (as the transform filled by the view allows), and a press that does
 * not move is reported once as a tap or, when held, once as a long press.
 */
public class TouchDispatcher {

    public static boolean debug = false;

    /**
     * Pointers beyond the first two are ignored.
     */
    private static final int MAX_POINTERS = 2;

    /**
     * Movement in pixels that still counts as a press in place.
     */
    private static final float TAP_SLOP = 10f;

    public interface ViewCallback {

        /**
         * The item under the first pointer, or null.
         */
        Object getItemAt(TouchState touchState);

        /**
         * The pointers changed while no transform was applied; item is null once the gesture ends.
         */
        void updateTouchState(Object item, TouchState touchState);

        /**
         * Fills the transform with the item's current centre, scale and rotation.
         */
        void fillTransform(Object item, BitmapSticker.StickerTransform transform);

        /**
         * Moves the item; false when the item refuses the transform and stays.
         */
        boolean applyTransform(Object item, BitmapSticker.StickerTransform transform, TouchState touchState);

        /**
         * A press released without moving; item is null on empty space.
         */
        void onTap(Object item, TouchState touchState);

        /**
         * A press held on an item without moving.
         */
        void onLongPress(Object item, TouchState touchState);
    }

    /**
     * Positions and pressures of the pointers on the view.
     */
    public static class TouchState {
        private float[] xs = new float[MAX_POINTERS];
        private float[] ys = new float[MAX_POINTERS];
        private float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        public void set(TouchState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        /**
         * Reads the pointers of the event; the pointer being lifted by ACTION_POINTER_UP is left out.
         */
        private void set(MotionEvent event) {
            int action = event.getActionMasked();
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i == lifted) {
                    continue;
                }
                xs[pointerCount] = event.getX(i);
                ys[pointerCount] = event.getY(i);
                pressures[pointerCount] = event.getPressure(i);
                pointerCount++;
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        public boolean isDown() {
            return down;
        }

        private float getMidX() {
            return pointerCount > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        private float getMidY() {
            return pointerCount > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        private float getSpan() {
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        private float getAngle() {
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    private final ViewCallback callback;
    private final TouchState current = new TouchState();
    private final TouchState anchor = new TouchState();
    private final BitmapSticker.StickerTransform transform = new BitmapSticker.StickerTransform();
    private Handler handler;

    private Object selected;
    private float downX, downY;
    private boolean moved;
    private boolean longPressed;

    /**
     * The item's transform when the current pointers went down.
     */
    private float startX, startY, startScale, startScaleX, startScaleY, startAngle;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            callback.onLongPress(selected, current);
        }
    };

    public TouchDispatcher(ViewCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        current.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = callback.getItemAt(current);
                downX = current.getX();
                downY = current.getY();
                moved = false;
                longPressed = false;
                callback.updateTouchState(selected, current);
                startGesture();
                if (selected != null) {
                    getHandler().postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // a changed set of pointers starts the gesture again from where the item is now
                endPress();
                startGesture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(current.getX() - downX, current.getY() - downY) > TAP_SLOP) {
                    endPress();
                }
                if (selected != null && moved) {
                    transformSelected();
                } else {
                    callback.updateTouchState(selected, current);
                }
                break;
            case MotionEvent.ACTION_UP:
                getHandler().removeCallbacks(longPress);
                if (!moved && !longPressed) {
                    callback.onTap(selected, current);
                }
                selected = null;
                callback.updateTouchState(null, current);
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                selected = null;
                callback.updateTouchState(null, current);
                break;
        }
        if (debug) {
            Log.d("TouchDispatcher", event.toString());
        }
        return true;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The press is no longer a tap or a long press.
     */
    private void endPress() {
        moved = true;
        getHandler().removeCallbacks(longPress);
    }

    private void startGesture() {
        anchor.set(current);
        if (selected != null) {
            callback.fillTransform(selected, transform);
            startX = transform.getX();
            startY = transform.getY();
            startScale = transform.getScaleX();
            startScaleX = transform.getScaleY();
            startScaleY = transform.getPivotScale();
            startAngle = transform.getRotationAngle();
        }
    }

    /**
     * The centre follows the pointers' midpoint; with two pointers the scales follow their span
     * and the rotation follows the angle of the line between them.
     */
    private void transformSelected() {
        float scale = startScale, scaleX = startScaleX, scaleY = startScaleY, angle = startAngle;
        if (current.getPointerCount() > 1 && anchor.getPointerCount() > 1) {
            float startSpan = anchor.getSpan();
            if (startSpan > 1) {
                scale = startScale * current.getSpan() / startSpan;
            }
            float startSpanX = Math.abs(anchor.xs[1] - anchor.xs[0]);
            float startSpanY = Math.abs(anchor.ys[1] - anchor.ys[0]);
            if (startSpanX > 1) {
                scaleX = startScaleX * Math.abs(current.xs[1] - current.xs[0]) / startSpanX;
            }
            if (startSpanY > 1) {
                scaleY = startScaleY * Math.abs(current.ys[1] - current.ys[0]) / startSpanY;
            }
            angle = startAngle + current.getAngle() - anchor.getAngle();
        }
        transform.setValues(startX + current.getMidX() - anchor.getMidX(), startY + current.getMidY() - anchor.getMidY(),
                scale, scaleX, scaleY, angle);
        callback.applyTransform(selected, transform, current);
    }
}
