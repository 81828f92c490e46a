package com.meizu.update.push;

import android.content.Context;

/**
 * Stand-in (self-update SDK): update pushes. Remembers the version the user put off (preferences
 * "mzuc_push", key "skip_version").
 */
public class UpdatePushManager {

    public static void skipCustomVersionIfNeeded(Context context, String versionName) {
        context.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE).edit()
                .putString("skip_version", versionName).apply();
    }
}
