/*
 * Answers yes-or-no questions about the device from a permission check, a global setting, the SDK
 * level and a system property.
 */
package com.meizu.statsapp.v3.lib.plugin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.meizu.statsapp.v3.reflect.SystemPropertyReader;

/**
 * What the device allows the stats library to read.
 */
public class DeviceUtils {

    /** Without READ_PHONE_STATE the mobile generation is read the compat way. */
    public static boolean useCompatNetworkType(Context context) {
        // checkCallingOrSelfPermission also counts the calling process during an IPC call, so the
        // answer can differ by caller.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** The device has been set up (the first-boot guide is done). */
    public static boolean isBootGuidePassed(Context context) {
        // Unset reads as 0, so a device without the setting counts as not set up.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /** Ids are asked for only once the boot guide is done. */
    public static boolean needsBootGuideCheck() {
        return true;
    }

    /** The system's resettable identifiers exist from Android 10 on. */
    public static boolean isSafeIdentifierAvailable() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The user or the vendor turned the identifiers off. */
    public static boolean isSafeIdentifierBlocked() {
        // Only the exact value "1" blocks; an unset property reads as "0", and any other value
        // reads as not blocked.
        return "1".equals(SystemPropertyReader.getProperty("persist.sys.identifier.blocked", "0"));
    }
}
