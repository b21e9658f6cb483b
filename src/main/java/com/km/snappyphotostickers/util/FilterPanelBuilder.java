/*
 * Builds a strip of square image buttons inside the given container, one per drawable id and in
 * array order, and wires each button to pass its own drawable id to the callback. Views are added
 * after whatever the container already holds, and nothing is removed first.
 */
package com.km.snappyphotostickers.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.snappyphotostickers.callback.ItemCallback;

/**
 * Fills a strip with one image per drawable; a tapped image reports its drawable id.
 */
public class FilterPanelBuilder {

    public static void populate(Activity activity, LinearLayout container, int[] drawableIds, final ItemCallback callback) {
        // Converts 64 density-independent pixels to pixels. For example, at density 2.0 this gives
        // 128 px, and the margin is an eighth of that, 16 px on every side.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        for (final int drawableId : drawableIds) {
            ImageView image = new ImageView(activity);
            image.setImageResource(drawableId);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each loop pass has its own final drawableId, so each listener reports the id
                    // of the image that was tapped.
                    callback.onItemSelected(drawableId);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            container.addView(image, params);
        }
    }
}
