/*
 * Page frame held as bean fields. The getters convert width and height through Utility with the
 * caller's Context and parse the colours, turning a null result into 0.
 */
package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.utils.Utility;

/**
 * Page frame: width and height in package units ("1080", "360dp"), corner radius, colours as "#rrggbb".
 */
public class Style {
    public String width;
    public String height;
    public float radius;
    public String backgroundColor;
    public String colorPrimary;

    public float getWidthValue(Context context) {
        Float value = Utility.toPixel(context, width);
        return value == null ? 0 : value;
    }

    public float getHeightValue(Context context) {
        Float value = Utility.toPixel(context, height);
        return value == null ? 0 : value;
    }

    /**
     * Returned as stored, with no unit conversion, unlike width and height.
     */
    public float getRadiusValue() {
        return radius;
    }

    public int getBackgroundColorValue() {
        Integer color = Utility.parseColor(backgroundColor);
        // As a colour, 0 is fully transparent.
        return color == null ? 0 : color;
    }

    public int getColorPrimary() {
        Integer color = Utility.parseColor(colorPrimary);
        return color == null ? 0 : color;
    }
}
