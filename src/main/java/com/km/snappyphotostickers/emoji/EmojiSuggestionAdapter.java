/*
 * bindView is overridden, so the from and to arrays passed to the constructor only reach the
 * superclass; each row is filled from the cursor by column position, with column 0 left unused.
 */
package com.km.snappyphotostickers.emoji;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.km.snappyphotostickers.R;

/**
 * Search suggestions: each row shows the emoji (column 1) and its name (column 2).
 */
public class EmojiSuggestionAdapter extends SimpleCursorAdapter {

    public EmojiSuggestionAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * Columns are read by index rather than by name, so a cursor with its columns in another order
     * shows the wrong text.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.emoji_unicode)).setText(cursor.getString(1));
        ((TextView) view.findViewById(R.id.emoji_name)).setText(cursor.getString(2));
    }
}
