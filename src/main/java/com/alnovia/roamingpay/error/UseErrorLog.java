/*
 * Records usage errors through ErrorInfoFactory inside a DelayedThread and tracks activate and
 * deactivate operations with start markers in shared preferences. Every public entry point returns
 * at once while ErrorInfo.enabled is false. Types 11 and 12 keep a marker "<millis>_<pkg>" under a
 * per-type key. onStart methods write the marker, onStop methods write an empty string, and
 * addError writes a fresh marker before logging when the saved package differs. The result methods
 * turn a success flag into a log line passed through addError.
 */
package com.alnovia.roamingpay.error;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class UseErrorLog {
    /**
     * Nothing is uploaded unless the soft SIM network is ready; force is passed on unchanged.
     */
    public static void uploadIfNeeded(boolean force) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "uploadIfNeed() ..." + force);
        if (RoamingPayUtils.isSoftSimNetworkReady()) {
            ErrorUploadUtils.upload(force);
        }
    }

    /**
     * The marker check and the add run inside the DelayedThread's execute rather than in the
     * caller.
     */
    public static void addError(final int errorType, final String message, final String... args) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "addError() " + errorTypeName(errorType) + " - " + message);
        new DelayedThread() {
            @Override
            public void execute() {
                // Example: with a saved "123_pkgA", message "pkgA" leaves the marker alone, while
                // "pkgB" rewrites it to "<now>_pkgB".
                if (errorType == 11 || errorType == 12) {
                    if (!isSameSavedValue(errorType, message)) {
                        startLogging(errorType, message);
                    }
                }
                ErrorInfoFactory.create(errorType).add(message, args);
            }
        }.start();
    }

    public static void addActivateLog(String pkg, String log) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "addActivateLog() " + log);
        // The package is passed as the message and the log text as the only extra argument. The
        // marker check inside addError therefore compares package names.
        addError(11, pkg, log);
    }

    public static void addDeactivateLog(String pkg, String log) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "addDeactivateLog() " + log);
        addError(12, pkg, log);
    }

    /**
     * A missing or empty value counts as different. Example: "123_pkgA" splits into "123" and
     * "pkgA", and "pkgA" is compared with pkg.
     */
    private static boolean isSameSavedValue(int errorType, String pkg) {
        String key = ErrorLogStore.getPrefKey(errorType);
        SharedPreferences sp = RoamingPayUtils.getRpSharedPreferences();
        String value = sp.getString(key, null);
        if (!TextUtils.isEmpty(value)) {
            // Saved value has the form "<time>_<pkg>"
            String disuseingValue = value.split("_")[1];
            return TextUtils.equals(pkg, disuseingValue);
        }
        return false;
    }

    private static void startLogging(int errorType, String android_pkg) {
        if (errorType == 11) {
            onStartActivate(android_pkg);
        } else if (errorType == 12) {
            onStartDeactivate(android_pkg);
        }
    }

    /**
     * On the main thread, apply writes asynchronously; off it, commit writes synchronously before
     * returning.
     */
    private static void commitEditor(SharedPreferences.Editor editor) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void onStartActivate(String android_pkg) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "onStartActivate() " + android_pkg);
        String key = ErrorLogStore.getPrefKey(11);
        SharedPreferences.Editor editor = RoamingPayUtils.getRpSharedPreferences().edit();
        // The time, an underscore, then the package, in the form isSameSavedValue splits.
        String value = System.currentTimeMillis() + "_" + android_pkg;
        editor.putString(key, value);
        commitEditor(editor);
    }

    public static void onStopActivate() {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "onStopActivate() ");
        String key = ErrorLogStore.getPrefKey(11);
        SharedPreferences.Editor editor = RoamingPayUtils.getRpSharedPreferences().edit();
        // An empty string rather than a removed key; isSameSavedValue treats empty as no marker.
        editor.putString(key, "");
        commitEditor(editor);
    }

    public static void onActivateResult(String pkg, boolean success, String activateResult) {
        if (!ErrorInfo.enabled) {
            return;
        }
        // The debugActivate switch forces the failure line even when success is true.
        if (!DebugHelper.debugActivate && success) {
            addActivateLog(pkg, "ActivateOK\n");
        } else {
            addActivateLog(pkg, "cause=" + activateResult + ", ActivateFailure\n");
        }
    }

    public static void onStartDeactivate(String android_pkg) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "onStartDectivate() " + android_pkg);
        String key = ErrorLogStore.getPrefKey(12);
        SharedPreferences.Editor editor = RoamingPayUtils.getRpSharedPreferences().edit();
        String value = System.currentTimeMillis() + "_" + android_pkg;
        editor.putString(key, value);
        commitEditor(editor);
    }

    public static void onDeactivateResult(String pkg, boolean success, String deactivateResult) {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.debugWithStack("UseError", "onDeactivateComplete");
        // The debugDeactivate switch likewise forces the failure line.
        if (!DebugHelper.debugDeactivate && success) {
            addDeactivateLog(pkg, "DeactivateOK\n");
        } else {
            addDeactivateLog(pkg, "cause= " + deactivateResult + ", DeactivateFailure\n");
        }
    }

    public static void onStopDeactivate() {
        if (!ErrorInfo.enabled) {
            return;
        }
        LogUtils.verbose("UseError", "onStopDeactivate() ");
        String key = ErrorLogStore.getPrefKey(12);
        SharedPreferences.Editor editor = RoamingPayUtils.getRpSharedPreferences().edit();
        editor.putString(key, "");
        commitEditor(editor);
    }

    /**
     * Unknown types fall through both switches to "Error_Info".
     */
    static String errorTypeName(int errorType) {
        switch (errorType) {
            case 10:
                return "Error_Log";
            case 11:
                return "ActivateError";
            case 12:
                return "DeactivateError";
            default:
                switch (errorType) {
                    case 21:
                        return "NoIMEIError";
                    case 22:
                        return "PurchaseError";
                    case 23:
                        return "GetImsiError";
                    case 24:
                        return "Exception";
                    case 25:
                        return "ImsiAbnormal";
                    default:
                        return "Error_Info";
                }
        }
    }

    /**
     * Matches the two types that keep start markers in addError.
     */
    static boolean isActivateType(int type) {
        return type == 11 || type == 12;
    }
}
