package com.meizu.creator.commons.utils.reflect;

import android.content.Context;

import java.io.File;

public class ReflectUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    /**
     * True when the device looks rooted: an su binary in one of the usual places.
     */
    public static boolean doCheckRootState(Context context) {
        // Stops at the first path that exists; when none exists, false.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
