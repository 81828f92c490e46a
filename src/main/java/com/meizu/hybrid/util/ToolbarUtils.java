/*
 * Styles the activity's window and toolbar. The status bar icon tint is set through an activity
 * method found by reflection, and the title and navigation icon colours are set on the view with
 * the action_bar id.
 */
package com.meizu.hybrid.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meizu.hybrid.ResourceIds;

import java.lang.reflect.Method;

import flyme.support.v7.widget.Toolbar;

public class ToolbarUtils {

    public static void setDarkStatusBarIcon(Activity activity, boolean dark) {
        Class activityClass = activity.getClass();
        try {
            // getMethod also finds public inherited methods, so any activity whose class exposes
            // setStatusBarDarkIcon(boolean) works; if none exists, the exception is printed and
            // nothing changes.
            Method method =
                    activityClass.getMethod("setStatusBarDarkIcon",
                            Boolean.TYPE);
            method.invoke(activity, dark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setToolbarTitleColor(Activity activity, int color) {
        Toolbar toolbar = (Toolbar) activity.findViewById(ResourceIds.ViewIds.action_bar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    public static void setToolbarNavigationIconColor(Activity activity, int color) {
        Toolbar toolbar = (Toolbar) activity.findViewById(ResourceIds.ViewIds.action_bar);
        if (toolbar != null) {
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                // Mutating first keeps the colour filter from reaching other views that share this
                // drawable's state.
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static Drawable createColorDrawable(Context context, int color) {
        // The result is null only if constructing the drawable throws.
        Drawable drawable = null;
        try {
            drawable = new ColorDrawable(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
