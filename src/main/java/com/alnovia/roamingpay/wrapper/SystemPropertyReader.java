/*
 * Reads a system property through the static android.os.SystemProperties.get(String) method by
 * reflection, returning null when the lookup fails, so callers must handle null.
 */
package com.alnovia.roamingpay.wrapper;

import com.alnovia.roamingpay.util.Reflector;

public class SystemPropertyReader
{
    public static String getSystemProperty(String str) {
        try {
            return (String) Reflector.invokeStaticMethodWithArg("android.os.SystemProperties", str, "get", String.class);
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            Reflector.logReflectFailure(e);
            return null;
        }
    }
}
