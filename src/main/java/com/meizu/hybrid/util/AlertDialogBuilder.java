/*
 * Collects dialog settings through chained setters and turns them into a platform AlertDialog only
 * when build or show is called. Setter order therefore does not matter, and each call makes a new
 * dialog from the current fields. applyToBuilder skips an empty title and message and fills
 * default OK and Cancel labels from resources. It adds a negative button only when a negative
 * listener is set. reset clears the fields so one instance can be reused.
 */
package com.meizu.hybrid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.meizu.hybrid.ResourceIds;

public class AlertDialogBuilder {
    private Context context;
    private String title;
    private String message;
    private int iconRes;
    private String positiveText;
    private String negativeText;
    private View view;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnDismissListener dismissListener;

    private AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * The constructor is private, so create is the only way to get a builder.
     */
    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text,
            DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * The cancel label is read from resources at call time, with the context given to create.
     */
    public AlertDialogBuilder setCancelButton(DialogInterface.OnClickListener listener) {
        this.negativeText = context.getString(ResourceIds.StringResources.hybrid_cancel);
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text,
            DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Builds without showing and, unlike show, puts no condition on the context.
     */
    public AlertDialog build() {
        return applyToBuilder().create();
    }

    /**
     * Shows only when the context is an Activity that is not finishing. Otherwise it returns null
     * without building, so an application context always gives null and callers must check the
     * result.
     */
    public AlertDialog show() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog dialog = build();
            dialog.show();
            return dialog;
        }

        return null;
    }

    private AlertDialog.Builder applyToBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);  // AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Only positive resource ids are applied; the default 0 and the -1 set by reset both skip
        // the icon.
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // The positive button is always added, even with a null listener; an empty or null text
        // falls back to the hybrid_ok label.
        builder.setPositiveButton(TextUtils.isEmpty(positiveText) ?
                        context.getString(ResourceIds.StringResources.hybrid_ok) : positiveText,
                positiveListener);
        // The negative button depends on the listener, not the text: setNegativeButton("No", null)
        // shows no negative button.
        if (negativeListener != null) {
            builder.setNegativeButton(TextUtils.isEmpty(negativeText) ?
                            context.getString(ResourceIds.StringResources.hybrid_cancel) : negativeText,
                    negativeListener);
        }

        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        // On API levels below JELLY_BEAN_MR1 the dismiss listener is ignored without any error.
        if (dismissListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.setCancelable(true);
        return builder;
    }

    /**
     * Strings are cleared to "" rather than null, which applyToBuilder treats the same through
     * isEmpty; the context is kept.
     */
    public void reset() {
        title = "";
        message = "";
        iconRes = -1;
        positiveText = "";
        negativeText = "";
        view = null;
        cancelListener = null;
        positiveListener = null;
        negativeListener = null;
        dismissListener = null;
    }

}
