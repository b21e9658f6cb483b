/*
 * Keeps typefaces loaded from asset paths in one process-wide map so each path is read from the
 * assets once; the method is synchronized, so concurrent first calls cannot both load the same
 * path.
 */
package com.km.snappyphotostickers.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class FontLoader {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        // On a miss the typeface is created and stored; later calls with the same path return that
        // same object.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
