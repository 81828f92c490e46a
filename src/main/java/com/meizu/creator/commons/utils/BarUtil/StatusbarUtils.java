/*
 * Colours an activity's status bar and sets the shade of its icons. Every colour call ends in the
 * three-argument setColor, where alpha darkens the colour before it is applied.
 */
package com.meizu.creator.commons.utils.BarUtil;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusbarUtils {
    private static final int DEFAULT_ALPHA = 0;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_ALPHA);
    }

    /**
     * The status bar in the colour, darkened by alpha (0 keeps it, 255 makes it black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        NavigationBarUtils.setDarkIconColor(activity.getWindow(), dark, false);
    }

    private static int darken(int color, int alpha) {
        // An alpha of 0 or below returns the colour untouched, and values above 255 are capped.
        if (alpha <= 0) {
            return color;
        }
        // For example, alpha 51 gives keep 0.8, so red 200 becomes 160. The added 0.5 rounds
        // instead of truncating, and the colour's own alpha channel is kept.
        float keep = 1 - Math.min(alpha, 255) / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5),
                (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
    }
}
