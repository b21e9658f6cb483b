package com.km.snappyphotostickers.util;

/**
 * Notified when the soft keyboard's height changes; 0 means no keyboard is showing.
 */
public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
