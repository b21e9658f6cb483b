/*
 * Decodes in two passes: a bounds-only pass reads the photo's dimensions, and the shared helper
 * then picks a sample size from them and the target size, treating the photo as unrotated. The
 * sampled bitmap is returned as it is, or scaled so it fits inside the target box while keeping
 * its aspect ratio.
 */
package com.km.snappyphotostickers.fruitface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.km.snappyphotostickers.util.BitmapLoader;

/**
 * Decodes a photo sampled down toward a given size, without EXIF rotation, and scaled to fit that
 * size when asked.
 */
public class FaceImageLoader {

    private final int width;
    private final int height;

    /**
     * The context is not kept.
     */
    public FaceImageLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Bitmap loadBitmap(String path, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapLoader.calculateSampleSize(options, width, height, ExifInterface.ORIENTATION_NORMAL);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null from a file that cannot be decoded is passed straight back to the caller.
        if (bitmap == null || !fit) {
            return bitmap;
        }
        // The smaller ratio keeps the whole image inside the box: a 800×400 bitmap with a 400×300
        // target gives min(0.5, 0.75) = 0.5, so 400×200.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Rounding can reach zero for a very thin image, so each side is kept at one pixel or
        // more.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
