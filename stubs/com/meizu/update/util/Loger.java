package com.meizu.update.util;

import android.util.Log;

/**
 * Stand-in (self-update SDK): its log, to logcat under "MzUpdateComponent".
 */
public class Loger {

    public static void e(String message) {
        Log.e("MzUpdateComponent", message);
    }
}
