/*
 * Looks up a helper class by name once, at class load, and calls its static showDialog(View,
 * String, int) through reflection, logging instead of throwing on any failure.
 */
package com.meizu.hybrid.util;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class DialogHelper {
    private static final String tag = "j";
    private static final Class<?> helperClass = loadHelperClass();

    private static Class<?> loadHelperClass() {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.text.util.UrlSpanHelper");
        } catch (Exception e) {
            Log.w(tag, "", e);
        }

        return clazz;
    }

    public static void showUrlDialog(View view, String url, int type) {
        try {
            // If the class was not found, the field is null, so this line throws and the catch
            // below logs it.
            Method method = helperClass.getMethod("showDialog", View.class, String.class, int.class);
            method.invoke(null, view, url, type);
        } catch (Exception e) {
            Log.w(tag, "", e);
        }
    }
}
