/*
 * Stand-in for com.meizu.common's CompleteToast (outside code): a toast with a text and an
 * optional icon beside it.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class CompleteToast extends Toast {

    public CompleteToast(Context context) {
        super(context);
    }

    public static CompleteToast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, null, duration);
    }

    public static CompleteToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), null, duration);
    }

    /** The icon (may be null) stands to the left of the text. */
    public static CompleteToast makeText(Context context, CharSequence text, Drawable icon,
            int duration) {
        CompleteToast toast = new CompleteToast(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        layout.setBackgroundColor(0xE6333333);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        if (icon != null) {
            view.setCompoundDrawablePadding(pad / 2);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        layout.addView(view);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }
}
