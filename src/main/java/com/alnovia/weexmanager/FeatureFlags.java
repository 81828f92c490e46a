/*
 * Holds a package-settable bit mask, and isFlagSet reports whether bit 2 (value 4) is set.
 */
package com.alnovia.weexmanager;

public class FeatureFlags {
    private static int flags;

    static void setFlags(int flags) {
        FeatureFlags.flags = flags;
    }

    public static boolean isFlagSet() {
        return (flags & 1 << 2) == (1 << 2);
    }

}
