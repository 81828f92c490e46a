package com.meizu.flyme.activeview.json;

import android.content.Context;

/**
 * The visible circle of a GL image: its "center" [x, y] in package units and its radius "r" as a
 * part of half the view's diagonal (1 shows it all).
 */
public class ApertureData {
    public float[] center;
    /**
     * 1 shows the whole image when "r" is absent.
     */
    public float r = 1;

    public float[] getCenterLocation(Context context, float scaleRate) {
        // A missing or short centre becomes [0, 0].
        if (center == null || center.length < 2) {
            return new float[2];
        }
        // Package units are divided by scaleRate. For example, center [200, 100] with scaleRate 2
        // gives [100, 50].
        return new float[]{center[0] / scaleRate, center[1] / scaleRate};
    }

    public float getR() {
        return r;
    }
}
