// Stand-in for Weex core (com.taobao.weex): page units (a viewport this many units wide) to pixels.
package com.taobao.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {
    public static float getRealPxByWidth(float pxValue, int customViewport) {
        if (Float.isNaN(pxValue) || customViewport <= 0) {
            return pxValue;
        }
        return pxValue * Resources.getSystem().getDisplayMetrics().widthPixels / customViewport;
    }
}
