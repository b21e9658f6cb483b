/*
 * Decodes an image file at a reduced sample size and turns it upright by its EXIF orientation.
 * loadScaled resolves the path, taking filePath when given, otherwise the MediaStore DATA column
 * of uri when isURI is set, or else uri's path. It then decodes bounds only, reads the
 * orientation, asks calculateSampleSize for a factor, decodes, and hands the result to
 * rotateByExif, which reads EXIF again and rotates if needed.
 */
package com.km.snappyphotostickers.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;


public class BitmapLoader
{
    /**
     * A non-null filePath wins and uri is then ignored; width and height are the target size
     * passed on to calculateSampleSize.
     */
    public static Bitmap loadScaled(final Context context, final int width, final int height, final boolean isURI, final Uri uri, String filePath)
    {
        Bitmap loadedBitmap = null;
        if (filePath == null)
        {
            if (isURI)
            {
                final String[] filePathColumn =
                {
                        MediaStore.Images.Media.DATA
                };

                final Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                // If the cursor is empty, filePath stays null, the decodes below get no file and
                // null is returned.
                if (cursor.moveToFirst())
                {
                    final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            else
            {
                filePath = uri.getPath();
            }
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int orientation = 0;
        // If EXIF cannot be read, orientation stays 0, which counts as unrotated when sizing.
        try
        {
            final ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        options.inSampleSize = calculateSampleSize(options, width, height, orientation);
        // Must be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;

        // If the file cannot be decoded this is null, and rotateByExif passes that null back.
        loadedBitmap = BitmapFactory.decodeFile(filePath, options);
        loadedBitmap = rotateByExif(loadedBitmap, filePath);
        return loadedBitmap;
    }

    public static Bitmap rotateByExif(Bitmap loadedBitmap, final String filePath)
    {
        try
        {
            final ExifInterface exifInterface = new ExifInterface(filePath);
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            final Matrix matrix = new Matrix();
            float degrees = 0;

            // Only the three pure rotations are handled; mirrored or other orientations leave the
            // bitmap as is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                degrees = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                degrees = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                degrees = 270;
            }
            else
            {
                degrees = 0;
            }

            if (degrees != 0)
            {
                matrix.postRotate(degrees);

                // The rotated copy is made with filtering and the input is recycled, so callers
                // must use only the returned bitmap.
                final Bitmap rotatedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight(), matrix, true);
                loadedBitmap.recycle();
                loadedBitmap = rotatedBitmap;
            }
        }
        catch (final Exception e)
        {

        }
        return loadedBitmap;
    }

    public static int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight, final int orientation)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Rotated images swap the requested width and height
        if ((height > reqWidth || width > reqHeight) && (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270))
        {
            // Here the stored height meets the requested width: outWidth 4000 and outHeight 3000
            // against 300x400 give ratios 10 and 10, snapped to 8.
            final int heightRatio = (int) Math.floor((float) height / (float) reqWidth);
            final int widthRatio = (int) Math.floor((float) width / (float) reqHeight);
            // The smaller ratio keeps both sides at or above the request. If only one side
            // exceeds, the other ratio is 0, and BitmapFactory treats a sample size below 1 as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        else if (height > reqHeight || width > reqWidth)
        {
            final int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.floor((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Snaps the ratio down to 1, 2, 4, 8 or 16. For example, a 4000x3000 photo with a 300x400
        // request gives ratios 13 and 7, rounded down. The minimum, 7, is above 4, so it snaps to
        // 4, decoding at 1000x750.
        if (inSampleSize > 16)
        {
            inSampleSize = 16;
        }
        else if (inSampleSize > 8)
        {
            inSampleSize = 8;
        }
        else if (inSampleSize > 4)
        {
            inSampleSize = 4;
        }
        else if (inSampleSize > 2)
        {
            inSampleSize = 2;
        }
        return inSampleSize;
    }
}
