package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One tween of an element: the values it goes to (opacity 0-255, "transform2d": [left, top],
 * "scale2d", "rotate3d", "trackPath": [[x, y], ...], GL wave and aperture), its timing in
 * milliseconds and its repetition (repeatDelay in seconds).
 */
public class Animation {
    public String id;
    public String elementId;
    public long duration;
    public long startTime;
    public boolean repeat;
    public int repeatCount;
    public int repeatMode;
    public float repeatDelay;
    public Interpolator interpolator;
    public Integer opacity;
    public Float[] rotate3d;
    public Float[] scale2d;
    public String[] transform2d;
    public List<String[]> trackPath;
    public WaveData wave;
    public ApertureData aperture;

    public String getId() {
        return id;
    }

    public String getElementId() {
        return elementId;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public float getRepeatDelay() {
        return repeatDelay;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public Integer getOpacity() {
        return opacity;
    }

    /** x, y and z; an axis that is not animated is null. */
    public Float[] getRotate3d() {
        // Always a new array of three entries. Missing entries are null and extra entries are
        // dropped. For example, [10] becomes [10, null, null].
        return rotate3d == null ? new Float[3] : Arrays.copyOf(rotate3d, 3);
    }

    public Float[] getScale2d() {
        // Same rule as getRotate3d, with two entries. For example, [1.5] becomes [1.5, null].
        return scale2d == null ? new Float[2] : Arrays.copyOf(scale2d, 2);
    }

    /** left and top in pixels; one that is not animated is null. */
    public Float[] getTransform2dValue(Context context) {
        Float[] values = new Float[2];
        // Stops at the shorter of two entries and the given array, so missing entries stay null.
        for (int i = 0; transform2d != null && i < values.length && i < transform2d.length; i++) {
            values[i] = Utility.toPixel(context, transform2d[i]);
        }
        return values;
    }

    /** A new list of the path's points in pixels on each call, or null without a path. */
    public List<float[]> getTrackPathValue(Context context) {
        if (trackPath == null) {
            return null;
        }
        List<float[]> points = new ArrayList<>();
        for (String[] point : trackPath) {
            // Each point is converted to two pixel values.
            points.add(Utility.toPixels(context, point, 2));
        }
        return points;
    }

    public WaveData getWave() {
        return wave;
    }

    public ApertureData getAperture() {
        return aperture;
    }
}
