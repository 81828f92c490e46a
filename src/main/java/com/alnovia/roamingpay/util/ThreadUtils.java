/*
 * Checks the calling thread against the main looper, and throws IllegalStateException from
 * assertNotMainThread when on it.
 */
package com.alnovia.roamingpay.util;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void assertNotMainThread() {
        if (isMainThread())
            throw new IllegalStateException("Must be on the sub-thread!");
    }
}
