/*
 * Shows or hides the soft keyboard for a WebView through the input method service.
 */
package sdk.meizu.traffic.helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class InputMethodHelper {

    public static void showKeyboard(final Context context, final WebView view) {
        // Posting defers the request to the view's message queue, so it runs on the UI thread
        // after pending work. Flag 1 is SHOW_IMPLICIT.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager
                        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 1);
            }

        });
    }

    /**
     * Returns false without hiding when no input method is active or the view lacks focus;
     * otherwise it returns the result of the hide request.
     */
    public static boolean hideKeyboard(Context context, WebView view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive() && view.hasFocus() && imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
