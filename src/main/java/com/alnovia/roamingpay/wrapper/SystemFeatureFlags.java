/*
 * Computes platform flags once, in the static initializer when the class is first used, from
 * optional static boolean fields of android.os.BuildExt and from system properties; a missing
 * BuildExt field counts as false.
 */
package com.alnovia.roamingpay.wrapper;

import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.Reflector;

public class SystemFeatureFlags {
    public static final boolean chinaUnicom;
    public static final boolean chinaTelecom;
    /**
     * Not final, unlike the other flags, so it can be reassigned after class load.
     */
    public static boolean chinaMobile;
    public static final boolean ctaEnabled;
    public static final boolean qcomPlatform;

    static {
        // A null property, as returned when the read fails, gives false because equals is called
        // on the literal.
        qcomPlatform = "qcom".equals(SystemPropertyReader.getSystemProperty("ro.soc.vendor"));
        chinaUnicom = getBuildExtFlag("CUSTOMIZE_CHINAUNICOM");
        chinaTelecom = getBuildExtFlag("CUSTOMIZE_CHINATELECOM");
        if (getBuildExtFlag("CUSTOMIZE_CHINAMOBILE")) {
            chinaMobile = true;
        } else {
            String systemProperty = SystemPropertyReader.getSystemProperty("ro.customize.isp");
            // Consulted only when the BuildExt flag is false; a missing property leaves the flag
            // false.
            chinaMobile = systemProperty != null && systemProperty.contains("chinamobile");
        }

        // Also true whenever the debug helper's flag is set.
        ctaEnabled = getBuildExtFlag("IS_CTA") || DebugHelper.ctaEnabled;
    }

    private static boolean getBuildExtFlag(String str) {
        return Reflector.getFieldOrDefault("android.os.BuildExt", str, Boolean.valueOf(false)).booleanValue();
    }
}
