package com.meizu.update.check;

import android.content.Context;

/**
 * When the last check that found an update ran (preferences "mzuc_check", key "last_check").
 */
public class CheckInterval {

    public static void markLastCheckUpdateTime(Context context) {
        // Wall-clock time, so a changed system clock moves it; apply writes to disk in the
        // background.
        context.getSharedPreferences("mzuc_check", Context.MODE_PRIVATE).edit()
                .putLong("last_check", System.currentTimeMillis()).apply();
    }
}
