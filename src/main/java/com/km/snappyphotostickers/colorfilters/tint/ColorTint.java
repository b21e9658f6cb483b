/*
 * Builds a tinted copy of a bitmap by replacing each pixel with its grey level plus depth times a
 * per-channel scale, keeping alpha. All pixels are read into one array, transformed, and written
 * into a new bitmap of the same size and config; the input is not changed.
 */
package com.km.snappyphotostickers.colorfilters.tint;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorTint
{
    public static Bitmap tintBitmap(final Bitmap inputBitmap, final int depth, final double redScale, final double greenScale, final double blueScale)
    {
        int R, G, B, A;
        final int width = inputBitmap.getWidth();
        final int height = inputBitmap.getHeight();
        final int[] pix = new int[inputBitmap.getWidth() * inputBitmap.getHeight()];
        inputBitmap.getPixels(pix, 0, inputBitmap.getWidth(), 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());

        final Bitmap resultBitmap = Bitmap.createBitmap(width, height, inputBitmap.getConfig());
        final int res[] = new int[resultBitmap.getWidth() * resultBitmap.getHeight()];

        for (int i = 0; i < width * height; i++)
        {
            int resultRed = 0;
            int resultGreen = 0;
            int resultBlue = 0;

            A = Color.alpha(pix[i]);
            R = Color.red(pix[i]);
            G = Color.green(pix[i]);
            B = Color.blue(pix[i]);
            // Grey level of the pixel, then shifted per channel
            int K = (int) (0.3 * R + 0.59 * G + 0.11 * B);
            resultRed = (int) (K + depth * redScale);
            // Capping at 255 keeps each channel within its byte when Color.argb packs them.
            resultRed = resultRed > 255 ? 255 : resultRed;
            resultGreen = (int) (K + depth * greenScale);
            resultGreen = resultGreen > 255 ? 255 : resultGreen;
            resultBlue = (int) (K + depth * blueScale);
            resultBlue = resultBlue > 255 ? 255 : resultBlue;
            res[i] = Color.argb(A, resultRed, resultGreen, resultBlue);
        }

        resultBitmap.setPixels(res, 0, resultBitmap.getWidth(), 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        return resultBitmap;
    }
}
