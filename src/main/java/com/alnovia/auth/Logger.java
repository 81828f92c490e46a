/*
 * Static logging helpers that prepend a fixed prefix to every tag before writing to
 * android.util.Log. Debug and verbose output is gated by the sender's own switches or by the
 * debugEnabled and verboseEnabled flags inherited from LogUtils. Info, warning and error output is
 * written unconditionally.
 */
package com.alnovia.auth;

import android.util.Log;

import com.alnovia.roamingpay.util.LogUtils;

public class Logger extends LogUtils {

    /**
     * The sender decides both whether to log and which tag is used.
     */
    public static void logDebugIfOn(LogUtils.DebugLoggable sender, String msg) {
        if (sender.isEnabled()) {
            Log.d(prefixTag(sender.getTag()), msg);
        }
    }

    public static void logVerboseIfOn(LogUtils.VerboseLoggable sender, String msg) {
        if (sender.isVerbose()) {
            Log.v(prefixTag(sender.getTag()), msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(prefixTag(tag), msg);
    }

    public static void logDebugIfEnabled(String tag, String message) {
        if (debugEnabled) {
            Log.d(prefixTag(tag), message);
        }
    }

    public static void logVerboseIfEnabled(String tag, String message) {
        if (verboseEnabled) {
            Log.v(prefixTag(tag), message);
        }
    }

    public static void logWarn(String tag, String message) {
        Log.w(prefixTag(tag), message);
    }

    public static void logError(String tag, String message) {
        Log.e(prefixTag(tag), message);
    }

    protected static String prefixTag(String tag) {
        return "mVirtualSIMHome_" + tag;
    }

}
