/*
 * Stand-in for the vendor's support UI library's ShowAtBottomAlertDialog (outside code): an item list
 * dialog that sits at the bottom of the screen, full width, with an optional night background.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ShowAtBottomAlertDialog extends AlertDialog {
    private Integer nightColor;

    protected ShowAtBottomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            if (nightColor != null) {
                window.setBackgroundDrawable(new ColorDrawable(nightColor));
            }
        }
    }

    public static class a_2 extends AlertDialog.Builder {
        private Integer nightColor;

        public a_2(Context context) {
            super(context);
        }

        /** Background colour for night mode. */
        public a_2 c(int nightColor) {
            this.nightColor = nightColor;
            return this;
        }

        /** Items, each with its own text colour. */
        public a_2 b(CharSequence[] items, DialogInterface.OnClickListener listener,
                boolean multiLine, ColorStateList[] colors) {
            setItems(items, listener, multiLine, colors);
            return this;
        }

        @Override
        protected AlertDialog newDialog(Context context, int themeResId) {
            ShowAtBottomAlertDialog dialog = new ShowAtBottomAlertDialog(context, themeResId);
            dialog.nightColor = nightColor;
            return dialog;
        }
    }
}
