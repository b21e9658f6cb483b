/*
 * Stand-in for the maker's native skin filter, which no package registry serves, doing the pixel
 * work in plain Java: smoothing blends each pixel toward the average of its 5x5 neighbourhood by
 * level / 500, and whiteness lifts each channel toward white by level / 40.
 */
package com.km.skinsmoothness;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AmniXSkinSmooth {

    private static final int RADIUS = 2;
    private static AmniXSkinSmooth instance;

    private int width;
    private int height;
    private int[] pixels;

    public static synchronized AmniXSkinSmooth getInstance() {
        if (instance == null) {
            instance = new AmniXSkinSmooth();
        }
        return instance;
    }

    public void loadBitmap(Bitmap bitmap, boolean recycle) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void initialize() {
    }

    public void applySmoothness(int level) {
        float amount = Math.max(1, Math.min(500, level)) / 500f;
        // summed-area tables give each pixel's neighbourhood sum in four lookups
        long[][] sums = new long[3][(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int[] channel = {Color.red(p), Color.green(p), Color.blue(p)};
                int i = (y + 1) * (width + 1) + x + 1;
                for (int c = 0; c < 3; c++) {
                    sums[c][i] = channel[c] + sums[c][i - 1] + sums[c][i - width - 1] - sums[c][i - width - 2];
                }
            }
        }
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - RADIUS), bottom = Math.min(height - 1, y + RADIUS);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - RADIUS), right = Math.min(width - 1, x + RADIUS);
                int count = (bottom - top + 1) * (right - left + 1);
                int p = pixels[y * width + x];
                int[] channel = {Color.red(p), Color.green(p), Color.blue(p)};
                for (int c = 0; c < 3; c++) {
                    long sum = sums[c][(bottom + 1) * (width + 1) + right + 1] - sums[c][top * (width + 1) + right + 1]
                            - sums[c][(bottom + 1) * (width + 1) + left] + sums[c][top * (width + 1) + left];
                    channel[c] = Math.round(channel[c] + (sum / (float) count - channel[c]) * amount);
                }
                result[y * width + x] = Color.argb(Color.alpha(p), channel[0], channel[1], channel[2]);
            }
        }
        pixels = result;
    }

    public void applyWhiteness(int level) {
        float amount = Math.max(1, Math.min(20, level)) / 40f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), lift(Color.red(p), amount), lift(Color.green(p), amount),
                    lift(Color.blue(p), amount));
        }
    }

    private static int lift(int value, float amount) {
        return Math.round(value + (255 - value) * amount);
    }

    public Bitmap getResultBitmap() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void releaseBuffers() {
        pixels = null;
    }

    public void destroy() {
        releaseBuffers();
    }
}
