/*
 * Helpers that read app info, encode form bodies, and turn package size and colour strings into
 * pixels and colour ints. toPixel is the base of both array forms: toPixels gives a fixed-length
 * primitive array with 0 for gaps, and toPixelArray keeps one boxed entry per input, which may be
 * null.
 */
package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Utility {
    private static final String LOG_TAG = "activeview.Utility";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(LOG_TAG, "no package info: " + e.getMessage());
            // Callers get null instead of an exception when the package is not found.
            return null;
        }
    }

    /** The pairs as a form body, "k1=v1&k2=v2", each part URL-encoded in the charset. */
    public static byte[] encodePostParameters(List<Pair<String, String>> parameters, String charset)
            throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (parameters != null) {
            for (Pair<String, String> pair : parameters) {
                // A separator goes before every pair but the first. For example, [(a,1),(b,null)]
                // gives "a=1&b=", because a null value is encoded as an empty string.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.first, charset)).append('=')
                        .append(URLEncoder.encode(pair.second == null ? "" : pair.second, charset));
            }
        }
        // A null or empty list gives an empty byte array.
        return body.toString().getBytes(charset);
    }

    /** A package size: plain or "px" numbers are package pixels, "dp" ones are scaled by density. */
    public static Float toPixel(Context context, String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String number = value.trim();
        float factor = 1;
        // The suffix is checked after trimming. On a density 2 screen, " 12dp " gives 24, while
        // "12px" and "12" give 12. Any other text makes parseFloat throw NumberFormatException.
        if (number.endsWith("dp")) {
            factor = context.getResources().getDisplayMetrics().density;
            number = number.substring(0, number.length() - 2);
        } else if (number.endsWith("px")) {
            number = number.substring(0, number.length() - 2);
        }
        return Float.parseFloat(number.trim()) * factor;
    }

    /** count sizes; the missing ones are 0. */
    public static float[] toPixels(Context context, String[] values, int count) {
        float[] pixels = new float[count];
        // Stops at the shorter of count and values.length. For example, count 4 with two values
        // leaves slots 2 and 3 at 0, and blank values also become 0.
        for (int i = 0; values != null && i < count && i < values.length; i++) {
            Float value = toPixel(context, values[i]);
            pixels[i] = value == null ? 0 : value;
        }
        return pixels;
    }

    public static Float[] toPixelArray(Context context, String[] values) {
        if (values == null) {
            return null;
        }
        Float[] pixels = new Float[values.length];
        for (int i = 0; i < values.length; i++) {
            pixels[i] = toPixel(context, values[i]);
        }
        return pixels;
    }

    /** "#rrggbb", "#aarrggbb" or a colour name; null when not given. */
    public static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        // Color.parseColor throws IllegalArgumentException on an unknown string rather than
        // returning null.
        return Color.parseColor(color);
    }
}
