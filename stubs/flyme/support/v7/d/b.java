/*
 * Stand-in for the vendor's support UI library's status bar helper (outside code, short name
 * flyme.support.v7.d.b): the bar colours and the dark-icon flag of a window.
 */
package flyme.support.v7.d;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class b {

    /** Paints the status and navigation bars of the window in one colour. */
    public static void a(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /** Dark status bar icons (for a light bar) when dark is true. */
    public static void a(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
