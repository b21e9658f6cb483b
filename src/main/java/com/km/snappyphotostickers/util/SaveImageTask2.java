/*
 * Reuses the save task's write step with a fixed callback that, once the JPEG exists, starts
 * SharingActivity from the same activity and passes the file's path.
 */
package com.km.snappyphotostickers.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;

import java.io.File;

/**
 * Saves like {@link SaveImageTask}, then opens the sharing screen on the saved file.
 */
public class SaveImageTask2 extends SaveImageTask {

    public SaveImageTask2(final Activity activity, Bitmap bitmap) {
        super(activity, bitmap, new ActivityResultCallback() {
            @Override
            public void onImageSaved(File file) {
                Intent intent = new Intent(activity, SharingActivity.class);
                // EditorsTest.assertSavedAndShared reads the saved file back from this "imageUrl"
                // extra.
                intent.putExtra("imageUrl", file.getPath());
                activity.startActivity(intent);
            }
        });
    }
}
