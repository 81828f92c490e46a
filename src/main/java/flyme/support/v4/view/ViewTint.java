package flyme.support.v4.view;

import android.graphics.PorterDuff;
import android.view.View;

public class ViewTint {
    private static int unsetValue = -1;

    private static int fadeDuration = 150;
    private static float fadeFraction = 0.5f;

    /**
     * Tints the current background drawable with SRC_IN. A null view or a view with no background
     * is skipped.
     */
    public static void setBackgroundTint(View viewParam, int colorInt) {
        if (viewParam != null && viewParam.getBackground() != null) {
            viewParam.getBackground().setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }
}
