/*
 * Returns its argument unchanged, throwing NullPointerException if it is null.
 */
package com.meizu.statsapp.v3.lib.plugin.util;

public final class Preconditions {
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}
