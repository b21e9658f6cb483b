package com.km.snappyphotostickers.emoji;

import com.km.snappyphotostickers.emoji.data.Emoji;

/**
 * Callbacks of the emoji panel.
 */
public class EmojiPicker {

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(Emoji emoji);
    }
}
