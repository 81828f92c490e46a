/*
 * Forces the device location mode to high accuracy and switches mock locations off, then puts both
 * settings back. The three static fields carry state between apply and restore. The first apply
 * records the original values, and later applies only re-force the settings. Restore writes the
 * recorded values back and clears the flag, so the next apply records afresh.
 */
package com.meizu.hybrid.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * 辅助功能类：用来帮忙设置 geolocation 定位功能处于高精度模式, 另外如果模拟定位开关已打开则暂时将其关闭，
 * 在定位结束后恢复原始的设置
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class LocationSwitchHelper {

    private static int savedLocationMode;
    private static boolean initialized;
    private static boolean mockLocationWasOn;

    public static void apply(Context context) {
        if (context == null) {
            return;
        }

        // Only the first call since the last restore records the original settings, because
        // recording again would replace the user's values with the forced ones.
        if (!initialized) {
            mockLocationWasOn = isMockLocationOpen(context.getContentResolver());
            if (mockLocationWasOn) {
                setMockLocationDisabled(context.getContentResolver(), true);
            }

            savedLocationMode = getLocationMode(context);
            if (savedLocationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                setLocationMode(context, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }

        } else {
            // Later calls re-force both settings but keep the values saved by the first call.
            if (isMockLocationOpen(context.getContentResolver())) {
                setMockLocationDisabled(context.getContentResolver(), true);
            }

            if (getLocationMode(context) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                setLocationMode(context, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
        }

        initialized = true;
    }

    public static void restore(Context context) {
        // Without a prior apply, the saved fields hold nothing meaningful, so nothing is written.
        if (context == null || !initialized) {
            return;
        }

        if (mockLocationWasOn) {
            setMockLocationDisabled(context.getContentResolver(), false);
        }

        // If the original mode was already high accuracy, apply changed nothing, so there is
        // nothing to write back.
        if (savedLocationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            setLocationMode(context, savedLocationMode);
        }

        initialized = false;
    }

    private static boolean isMockLocationOpen(ContentResolver resolver) {
        // A missing setting leaves -1, which counts as off.
        int mockLocationMode = -1;
        try {
            mockLocationMode = Settings.Secure
                    .getInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("LocationSwitchHelper", "isMockLocationOpen: " + e);
        }
        return mockLocationMode == 1;
    }

    private static void setMockLocationDisabled(ContentResolver resolver, boolean disabled) {
        // The setting stores 0 for disabled and 1 for enabled.
        Settings.Secure.putInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, disabled ? 0 : 1);
    }

    private static int getLocationMode(Context context) {
        try {
            int value = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
            Log.i("LocationSwitchHelper", "getCurrentLocationMode successful: " + value);
            return value;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("LocationSwitchHelper", "getCurrentLocationMode: " + e);
        }
        // A missing setting reads as off, so a later restore would write LOCATION_MODE_OFF.
        return Settings.Secure.LOCATION_MODE_OFF;
    }

    private static void setLocationMode(Context context, int mode) {
        try {
            boolean result = Settings.Secure.putInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, mode);
            Log.i("LocationSwitchHelper", "setLocationMode successful: " + result);
        } catch (Exception e) {
            Log.e("LocationSwitchHelper", "setLocationMode failed: " + e);
        }
    }
}
