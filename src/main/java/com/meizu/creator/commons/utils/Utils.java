/*
 * Static helpers shared across the library. getFileMD5 relies on closeQuietly to release its
 * stream whatever happens, and getStatusBarHeight supplies the padding that the bar code adds.
 */
package com.meizu.creator.commons.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.MessageDigest;

public class Utils {

    /**
     * A new object of o's class's type argument i (as its generic superclass names it), or null when
     * there is none or it can't be made.
     */
    public static Object getT(Object o, int i) {
        try {
            Type superType = o.getClass().getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                return null;
            }
            // Only the direct superclass is read, so a class two levels below the generic type
            // gets null. An out-of-range i throws, is caught, and also gives null.
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[i];
            if (arg instanceof ParameterizedType) {
                // For an argument like ArrayList<String>, the raw ArrayList is used, since only a
                // Class can be instantiated.
                arg = ((ParameterizedType) arg).getRawType();
            }
            return arg instanceof Class ? ((Class<?>) arg).newInstance() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * MD5 of the stream's bytes, 32 lower-case hex digits; null when it can't be read.
     */
    public static String getFileMD5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads until end of stream (-1). The stream is closed in finally, so the caller
            // cannot use it afterwards.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff". %02x pads
                // to two digits, so 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dip(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimen by name, and gives 0 when it is not
        // found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
