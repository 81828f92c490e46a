/*
 * Turns parallel arrays of state names and icons, up to the shorter one, into a StateListDrawable
 * shown as the image. Named states become state attributes, and "disabled" becomes the negated
 * enabled attribute, which matches only when the view is not enabled. Any other name, or null,
 * becomes the fallback icon, and the last one given wins.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * A button element showing one icon per view state; "normal" (or an unknown name) is the icon
 * for every other state.
 */
public class StatesImageView extends ImageView {

    public StatesImageView(Context context) {
        super(context);
        // Clickable, so a touch puts the view in the pressed state even without a click listener.
        setClickable(true);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setStates(String[] states, Drawable[] drawables) {
        StateListDrawable list = new StateListDrawable();
        Drawable normal = null;
        for (int i = 0; i < states.length && i < drawables.length; i++) {
            int state = toStateAttr(states[i]);
            if (state == 0) {
                normal = drawables[i];
            } else {
                list.addState(new int[]{state}, drawables[i]);
            }
        }
        if (normal != null) {
            // Added last with an empty state set, which matches every state; the list takes the
            // first matching entry, so placing it earlier would hide the specific icons.
            list.addState(new int[0], normal);
        }
        setImageDrawable(list);
    }

    private static int toStateAttr(String state) {
        if (state == null) {
            return 0;
        }
        switch (state) {
            case "pressed":
                return android.R.attr.state_pressed;
            case "selected":
                return android.R.attr.state_selected;
            case "checked":
                return android.R.attr.state_checked;
            case "focused":
                return android.R.attr.state_focused;
            case "disabled":
                return -android.R.attr.state_enabled;
            default:
                return 0;
        }
    }
}
