/*
 * Keeps one app-wide loading dialog in a singleton. The first showDialog creates and shows a
 * non-cancelable dialog bound to that context, and later calls only change its message. A dialog
 * whose activity is finishing or destroyed is discarded first. dismissDialog closes it and clears
 * both fields, so the next call builds a new one.
 */
package com.alnovia.roamingpay.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alnovia.roamingpay.util.LogUtils;
import com.meizu.common.app.LoadingDialog;

public class LoadingDialogHelper {
    private static final LoadingDialogHelper instance = new LoadingDialogHelper();
    private LoadingDialog dialog = null;
    private Context dialogContext = null;

    public static LoadingDialogHelper getInstance() {
        return instance;
    }

    /**
     * Resolves the string resource and delegates; a null context is only logged.
     */
    public void showDialog(Context context, int msgId) {
        if (context == null) {
            logMessage("showDialog, context is null");
        } else {
            showDialog(context, context.getString(msgId));
        }
    }

    public void showDialog(Context context, String message) {
        if (context == null) {
            logMessage("showDialog, context is null");
            return;
        }
        logMessage("showDialog " + message);
        if (this.dialog != null && this.dialogContext instanceof Activity
                && (((Activity) this.dialogContext).isFinishing()
                || ((Activity) this.dialogContext).isDestroyed())) {
            dismissDialog();
        }
        if (this.dialog == null) {
            // The dialog is bound to the first context. Later calls on other screens only change
            // the message until it is dismissed or that first screen finishes.
            this.dialog = new LoadingDialog(context);
            this.dialogContext = context;
            this.dialog.setTitle("");
            if (!TextUtils.isEmpty(message)) {
                this.dialog.setMessage(message);
            }
            this.dialog.setCancelable(false);
            this.dialog.setOnCancelListener(null);
            this.dialog.show();
        } else if (TextUtils.isEmpty(message)) {
            this.dialog.setMessage("");
        } else {
            this.dialog.setMessage(message);
        }
    }

    public void dismissDialog() {
        if (this.dialog != null) {
            logMessage("dismissDialog");
            try {
                // dismiss() may throw IllegalArgumentException when the window is already gone;
                // the fields are cleared either way, so the next showDialog still creates a
                // dialog.
                this.dialog.dismiss();
            } catch (IllegalArgumentException e) {
                logMessage("dismissDialog, window already removed");
            }
            this.dialog = null;
            this.dialogContext = null;
        }
    }

    private void logMessage(String message) {
        LogUtils.debug("LoadingDialogHelper", message);
    }
}
