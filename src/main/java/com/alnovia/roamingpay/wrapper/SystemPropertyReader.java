package com.alnovia.roamingpay.wrapper;

import com.alnovia.roamingpay.util.Reflector2;

public class SystemPropertyReader
{
    /**
     * Returns null on failure, so callers must null-check; the callers in this package do.
     */
    public static String getSystemProperty(String str) {
        try {
            return (String) Reflector2.invokeStaticMethodWithArg("android.os.SystemProperties", str, "get", String.class);
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            Reflector2.logReflectFailure(e);
            return null;
        }
    }
}
