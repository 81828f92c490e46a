/*
 * Fetches the window manager service from the static WindowManagerGlobal.getWindowManagerService()
 * by reflection and calls getInitialDisplayDensity with argument 0; any exception is logged and -1
 * returned.
 */
package com.alnovia.roamingpay.wrapper;

import com.alnovia.roamingpay.util.Reflector;

public class WindowManagerHelper
{
    public static int getInitialDisplayDensity() {
        try {
            return ((Integer) Reflector.invokeMethodWithArg(Reflector.invokeStaticNoArgMethod("android.view.WindowManagerGlobal", "getWindowManagerService"), Integer.valueOf(0), "getInitialDisplayDensity", Integer.TYPE)).intValue();
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
            return -1;
        }
    }
}
