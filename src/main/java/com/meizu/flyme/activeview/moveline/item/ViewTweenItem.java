/*
 * Adapts a view to the tween machinery: getPropertyValue reads a property's current value by key,
 * which a Timeline stores as the tween's start, and updateProperty writes each interpolated value
 * back onto the view. The numeric keys map one to one onto view setters and getters. trackPath
 * instead receives the whole list of points and the progress, and moves the view to the point at
 * that fraction of the path's length. Keys outside the nine constants are ignored on write and
 * read as null.
 */
package com.meizu.flyme.activeview.moveline.item;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A view as a tween target: alpha, position (left/top as translation in the parent), rotations,
 * scales, and a track path its position follows.
 */
public class ViewTweenItem {
    public static final String ALPHA = "alpha";
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String ROTATION = "rotation";
    public static final String ROTATION_X = "rotationX";
    public static final String ROTATION_Y = "rotationY";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String TRACK_PATH = "trackPath";

    /**
     * Held weakly, so this item does not keep the view from being garbage-collected; once it is
     * gone every update is skipped and every read returns null.
     */
    protected WeakReference<View> mTarget;

    public ViewTweenItem(View target) {
        setTarget(target);
    }

    public void setTarget(View target) {
        mTarget = new WeakReference<>(target);
    }

    public FrameStyle buildFrameStyle() {
        return new ViewFrameStyle();
    }

    /** Sets the property: a Float for the numeric ones, the path (with the progress on it) for trackPath. */
    @SuppressWarnings("unchecked")
    public void updateProperty(String key, Object value, float progress) {
        View target = mTarget.get();
        if (target == null) {
            return;
        }
        switch (key) {
            case ALPHA:
                target.setAlpha((Float) value);
                break;
            case LEFT:
                target.setTranslationX((Float) value);
                break;
            case TOP:
                target.setTranslationY((Float) value);
                break;
            case ROTATION:
                target.setRotation((Float) value);
                break;
            case ROTATION_X:
                target.setRotationX((Float) value);
                break;
            case ROTATION_Y:
                target.setRotationY((Float) value);
                break;
            case SCALE_X:
                target.setScaleX((Float) value);
                break;
            case SCALE_Y:
                target.setScaleY((Float) value);
                break;
            // The view is moved to the point itself, not by it, so path points are absolute
            // translations in the parent.
            case TRACK_PATH:
                float[] point = pointOnPath((List<float[]>) value, progress);
                if (point != null) {
                    target.setTranslationX(point[0]);
                    target.setTranslationY(point[1]);
                }
                break;
            default:
                break;
        }
    }

    public Object getPropertyValue(String key) {
        View target = mTarget.get();
        if (target == null) {
            return null;
        }
        switch (key) {
            case ALPHA:
                return target.getAlpha();
            case LEFT:
                return target.getTranslationX();
            case TOP:
                return target.getTranslationY();
            case ROTATION:
                return target.getRotation();
            case ROTATION_X:
                return target.getRotationX();
            case ROTATION_Y:
                return target.getRotationY();
            case SCALE_X:
                return target.getScaleX();
            case SCALE_Y:
                return target.getScaleY();
            // Reads back the current translation as a point; Timeline records it as a start value,
            // but a PATH tween passes only the end path, so this start is not used for the motion.
            case TRACK_PATH:
                return new float[]{target.getTranslationX(), target.getTranslationY()};
            default:
                return null;
        }
    }

    /** The point at progress (0 to 1) of the path's length. */
    private static float[] pointOnPath(List<float[]> path, float progress) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Total length is the sum of straight segments between consecutive points; a one-point
        // path has length 0.
        float length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        // Progress is clamped to 0..1 first, so an overshooting interpolator never runs past
        // either end. Example: points (0,0),(3,4),(3,10) give segments 5 and 6, length 11;
        // progress 0.5 leaves 5.5, which passes the first segment with 0.5 left and lands 0.5/6
        // into the second, at (3,4.5).
        float remaining = length * Math.max(0, Math.min(1, progress));
        for (int i = 1; i < path.size(); i++) {
            float[] from = path.get(i - 1);
            float[] to = path.get(i);
            float segment = distance(from, to);
            // The segment > 0 test skips zero-length segments, so repeated points cause no
            // division by zero; for (0,0),(0,0),(3,4) at progress 0 the second segment gives t 0
            // and the point (0,0).
            if (remaining <= segment && segment > 0) {
                float t = remaining / segment;
                return new float[]{from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t};
            }
            remaining -= segment;
        }
        // Reached for a single point, a path of only zero-length segments, or rounding that leaves
        // remaining just above the last segment; it returns the stored array itself, not a copy.
        return path.get(path.size() - 1);
    }

    private static float distance(float[] from, float[] to) {
        return (float) Math.hypot(to[0] - from[0], to[1] - from[1]);
    }
}
