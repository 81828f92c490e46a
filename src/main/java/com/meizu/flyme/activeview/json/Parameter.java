package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.utils.Utility;

/** Ranges (in package units) an element may move by, and the angles of an orientation. */
public class Parameter {
    public String[] range;
    public String[] orientationRange;
    public Float[] angle;

    /**
     * Ranges are converted to pixels on each call with the given context; angles are returned
     * unconverted.
     */
    public Float[] getRangeValue(Context context) {
        return Utility.toPixelArray(context, range);
    }

    public Float[] getOrientationRangeValue(Context context) {
        return Utility.toPixelArray(context, orientationRange);
    }

    public Float[] getAngle() {
        return angle;
    }
}
