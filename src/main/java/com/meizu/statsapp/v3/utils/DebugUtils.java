package com.meizu.statsapp.v3.utils;

import com.meizu.statsapp.v3.reflect.SystemPropertyReader;

/**
 * The stats library's debug switch: the system property persist.sys.statsapp.debug set to 1.
 */
public class DebugUtils {

    public static boolean isDebug() {
        // Only the exact value 1 turns debug on.
        return "1".equals(SystemPropertyReader.getProperty("persist.sys.statsapp.debug", "0"));
    }
}
