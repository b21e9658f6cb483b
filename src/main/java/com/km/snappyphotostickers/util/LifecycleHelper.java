package com.km.snappyphotostickers.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Measures the soft keyboard of an activity's window: on each layout pass, the part of the window
 * below its visible frame is taken as the keyboard's height, and a change goes to the listener.
 */
public class LifecycleHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Activity activity;
    private KeyboardHeightListener keyboardHeightListener;
    private int keyboardHeight;
    private View rootView;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardHeightListener(KeyboardHeightListener keyboardHeightListener) {
        this.keyboardHeightListener = keyboardHeightListener;
    }

    public void close() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, rootView.getHeight() - visible.bottom);
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (keyboardHeightListener != null) {
                keyboardHeightListener.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
            }
        }
    }
}
