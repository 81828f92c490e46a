/*
 * Keyboard helpers for an activity. One estimates from the visible window frame whether the soft
 * keyboard is up, and the other asks the input method manager to hide it.
 */
package com.meizu.creator.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * The soft keyboard counts as shown when it hides more than a quarter of the window.
     */
    public static boolean isKeyBoardShow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getHeight();
        // A zero height, as before layout, counts as not shown. For example, height 2000 with a
        // visible bottom at 1200 hides 800 > 500, so the keyboard counts as shown.
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
