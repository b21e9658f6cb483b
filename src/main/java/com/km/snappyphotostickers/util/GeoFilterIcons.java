package com.km.snappyphotostickers.util;

import com.km.snappyphotostickers.R;

/**
 * The geo filter stickers; the first is placed when a photo opens.
 */
public class GeoFilterIcons {
    public static final int[] ICONS = {R.drawable.geo_filter_1, R.drawable.geo_filter_2, R.drawable.geo_filter_3};
}
