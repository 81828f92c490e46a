package com.meizu.flyme.activeview.version;

/** The engine's version, as ActiveView reports it. */
public class Version {
    /**
     * Neither final nor a compile-time constant, so readers see the value at run time rather than
     * a copy inlined when they were built.
     */
    public static String sRealVersion = "2.5.0";
}
