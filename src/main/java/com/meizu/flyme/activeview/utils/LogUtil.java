/*
 * Sends log lines to android.util.Log, using one default tag for the one-argument forms.
 */
package com.meizu.flyme.activeview.utils;

import android.util.Log;

/** The engine's log: errors always, info and debug lines only while enabled (a package's debugLog). */
public class LogUtil {
    private static final String TAG = "activeview";
    /**
     * This flag is static and unsynchronised, so enableInfoLog affects every caller in the
     * process. i and d are dropped until the flag is set true, while e always logs.
     */
    private static boolean sInfoEnabled = false;

    public static void enableInfoLog(boolean enable) {
        sInfoEnabled = enable;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sInfoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sInfoEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
