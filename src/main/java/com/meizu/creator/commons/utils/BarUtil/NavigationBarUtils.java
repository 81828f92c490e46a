package com.meizu.creator.commons.utils.BarUtil;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class NavigationBarUtils {
    /**
     * True for a colour dark enough to want light icons over it.
     */
    public static boolean colorIsDark(int color) {
        // Weighted luma on a 0 to 1 scale. Pure red gives 0.299, so it counts as dark; pure green
        // gives 0.587, so it counts as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * Dark (or light) icons on the navigation bar, or on the status bar when navigationBar is false.
     */
    public static void setDarkIconColor(Window window, boolean dark, boolean navigationBar) {
        int flag = navigationBar ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        // The LIGHT flags mean dark icons. They are set for dark and cleared for light, and all
        // other bits are kept.
        decor.setSystemUiVisibility(dark ? visibility | flag : visibility & ~flag);
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }
}
