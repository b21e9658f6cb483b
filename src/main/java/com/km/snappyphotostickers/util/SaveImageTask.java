package com.km.snappyphotostickers.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.callback.ActivityResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture as a JPEG file in the app's folder under the shared Pictures folder, behind a
 * progress dialog, then hands the file to the callback. A failed write, or no picture, shows a
 * toast instead.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    public static final String FOLDER_NAME = "SnappyPhotoStickers";

    private final Activity activity;
    private final Bitmap bitmap;
    private final ActivityResultCallback callback;
    private ProgressDialog progressDialog;

    public SaveImageTask(Activity activity, Bitmap bitmap, ActivityResultCallback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.text_please_wait),
                activity.getString(R.string.processing), true, false);
    }

    @Override
    protected File doInBackground(Void... params) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            // No picture (the photo never loaded) fails like a write that cannot be done.
            if (bitmap == null || (!folder.isDirectory() && !folder.mkdirs())) {
                return null;
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (file != null) {
            callback.onImageSaved(file);
        } else {
            Toast.makeText(activity, activity.getString(R.string.error_unable_to_save), Toast.LENGTH_SHORT).show();
        }
    }
}
