/*
 * Stand-in for the vendor's support UI library's bar size helper (outside code, short name
 * flyme.support.v7.d.e): the action bar and status bar heights in pixels.
 */
package flyme.support.v7.d;

import android.content.Context;
import android.content.res.TypedArray;

public class e {

    /** Height of the action bar, from the theme's actionBarSize. */
    public static int a(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Height of the status bar, from the system dimension. */
    public static int b(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
