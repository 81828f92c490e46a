package com.meizu.creator.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The main colour of a picture, and a banner background made from it.
 */
public class PrimaryColorUtil {
    private static final int SAMPLE_SIZE = 24;
    private static final float MAX_BANNER_VALUE = 0.6f;

    /**
     * The average colour of the picture (transparent pixels left out); grey when there is none.
     */
    public int generate(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.GRAY;
        }
        // Scaling to 24x24 caps the work at 576 pixels whatever the picture size. Filtering blends
        // neighbouring pixels into each sample.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < SAMPLE_SIZE; x++) {
            for (int y = 0; y < SAMPLE_SIZE; y++) {
                int c = small.getPixel(x, y);
                // Fully transparent pixels are skipped so empty areas do not pull the mean toward
                // black.
                if (Color.alpha(c) > 0) {
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        }
        // createScaledBitmap may return the source itself when it is already 24x24, and recycling
        // it would break the caller's bitmap.
        if (small != bitmap) {
            small.recycle();
        }
        // If every pixel is transparent, n stays 0 and the result is grey, not a division by zero.
        return n == 0 ? Color.GRAY : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /**
     * The colour made dark enough for white text to stay readable on it.
     */
    public static int adjustBannerGradentBgColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Caps the HSV value at 0.6 and keeps hue and saturation. A value of 0.9 drops to 0.6,
        // while 0.4 stays.
        hsv[2] = Math.min(hsv[2], MAX_BANNER_VALUE);
        return Color.HSVToColor(hsv);
    }
}
