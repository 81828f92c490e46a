package com.meizu.flyme.activeview.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ActiveViewHelper {

    /** Clips the view to its bounds with rounded corners of the radius (pixels). */
    public static void setBackgroundRoundCorner(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read when the outline is requested, not when the provider is set.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // The outline only shapes shadows until clipping to it is turned on.
        view.setClipToOutline(true);
    }
}
