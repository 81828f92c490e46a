/*
 * Builds a ColorStateList. Android takes the first state set that matches, so the order of the
 * arrays decides the result.
 */
package com.meizu.creator.commons.utils;

import android.content.res.ColorStateList;

public class ColorUtil {
    /**
     * Colours for the normal, pressed, selected and disabled states.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int selected, int unable) {
        // Pressed and selected are tested before plain enabled. The empty set comes last and so
        // catches every disabled view.
        int[][] states = new int[][]{
                {android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_selected, android.R.attr.state_enabled},
                {android.R.attr.state_enabled},
                {}
        };
        return new ColorStateList(states, new int[]{pressed, selected, normal, unable});
    }
}
