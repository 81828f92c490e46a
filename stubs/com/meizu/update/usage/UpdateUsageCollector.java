package com.meizu.update.usage;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in (self-update SDK): its usage records, written to logcat under "MzUpdateUsage"; nothing
 * is uploaded.
 */
public class UpdateUsageCollector {
    private static UpdateUsageCollector sInstance;

    public enum UpdateAction {
        UpdateDisplay_Alert,
        UpdateAlert_Yes,
        UpdateAlert_No,
        Download_Del,
        Download_Done,
        Install_Yes,
        Install_No
    }

    public static synchronized UpdateUsageCollector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateUsageCollector();
        }
        return sInstance;
    }

    public void onLog(UpdateAction action, String newVersion) {
        Log.i("MzUpdateUsage", action + " new=" + newVersion);
    }

    public void onLog(UpdateAction action, String newVersion, String currentVersion, boolean manual) {
        Log.i("MzUpdateUsage", action + " new=" + newVersion + " current=" + currentVersion
                + " manual=" + manual);
    }
}
