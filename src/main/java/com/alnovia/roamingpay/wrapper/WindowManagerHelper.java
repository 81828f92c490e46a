package com.alnovia.roamingpay.wrapper;

import com.alnovia.roamingpay.util.Reflector2;

public class WindowManagerHelper
{
    /**
     * Asks the window manager service for the initial density of display 0; returns -1 on any
     * failure.
     */
    public static int getInitialDisplayDensity() {
        try {
            return ((Integer) Reflector2.invokeMethodWithArg(Reflector2.invokeStaticNoArgMethod("android.view.WindowManagerGlobal", "getWindowManagerService"), Integer.valueOf(0), "getInitialDisplayDensity", Integer.TYPE)).intValue();
        } catch (Exception e) {
            Reflector2.logReflectFailure(e);
            return -1;
        }
    }
}
