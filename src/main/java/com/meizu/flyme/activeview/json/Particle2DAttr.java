/*
 * Emitter settings held as bean fields. The getters return id, type, bitmap path, cycle and count
 * as stored, which are null when absent. The colour and package-unit strings are converted through
 * Utility on each call, using the caller's Context.
 */
package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.utils.Utility;

/**
 * A 2D particle emitter: where it emits ("position", "offset", "regionRadius"), how fast
 * (pixels per second), how often ("transmitCycle" ms, "transmitNum" a cycle) and what
 * ("type" circle, rect or image, with "colors" and particle "width"/"height" choices).
 */
public class Particle2DAttr {
    public String id;
    public String type;
    public String bitmapPath;
    public String[] colors;
    public Integer transmitCycle;
    public Integer transmitNum;
    public String[] position;
    public String[] offset;
    public String[] speed;
    public String[] randomSpeed;
    public String regionRadius;
    public String[] width;
    public String[] height;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public int[] getColors() {
        if (colors == null) {
            return null;
        }
        // One int per colour string, in the same order, so a choice by index matches the JSON
        // list.
        int[] values = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            values[i] = Utility.parseColor(colors[i]);
        }
        return values;
    }

    /**
     * An Integer, so a missing cycle reads as null rather than 0 and is left to the caller.
     */
    public Integer getTransmitCycle() {
        return transmitCycle;
    }

    public Integer getTransmitNum() {
        return transmitNum;
    }

    public Float[] getPositionValue(Context context) {
        return Utility.toPixelArray(context, position);
    }

    public Float[] getOffsetValue(Context context) {
        return Utility.toPixelArray(context, offset);
    }

    public Float[] getSpeedValue(Context context) {
        return Utility.toPixelArray(context, speed);
    }

    public Float[] getRandomSpeedValue(Context context) {
        return Utility.toPixelArray(context, randomSpeed);
    }

    public Float getRegionRadiusValue(Context context) {
        return Utility.toPixel(context, regionRadius);
    }

    public float[] getWidthValues(Context context) {
        // The count is the array's own length, so every width string yields one pixel value; a
        // null list stays null rather than empty.
        return width == null ? null : Utility.toPixels(context, width, width.length);
    }

    public float[] getHeightValues(Context context) {
        // Same as the widths, but the height list may differ in length from the width list.
        return height == null ? null : Utility.toPixels(context, height, height.length);
    }
}
