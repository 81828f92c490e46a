/*
 * Stand-in for com.meizu.common's NavigationBarUtils (outside code): whether the device has a
 * navigation bar, its colour and its icon colour.
 */
package com.meizu.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

public class NavigationBarUtils {

    public static boolean isHaveNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /** Dark navigation bar icons when dark is true; also the status bar icons when withStatusBar. */
    public static void setDarkIconColor(Window window, boolean dark, boolean withStatusBar) {
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (withStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        int vis = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? vis | flags : vis & ~flags);
    }
}
