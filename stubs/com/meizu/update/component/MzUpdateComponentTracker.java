package com.meizu.update.component;

import android.content.Context;

/**
 * Stand-in (self-update SDK): tells the SDK when a screen that may show update dialogs starts and
 * stops; with no update service there is nothing to track.
 */
public class MzUpdateComponentTracker {

    public static void onContextStart(Context context) {
    }

    public static void onContextStop(Context context) {
    }
}
