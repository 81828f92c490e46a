/*
 * Stand-in for com.meizu.common's CommonUtils (outside code): system properties and whether the
 * screen is a tall "full display" one.
 */
package com.meizu.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class CommonUtils {

    /** A screen whose long side is at least twice its short side (18:9 and taller). */
    public static boolean hasFullDisplay() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide >= 2 * shortSide;
    }

    /** The system property, or "" when it is unset or cannot be read. */
    public static String getSystemProperties(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class).invoke(null, key);
            return value != null ? (String) value : "";
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
