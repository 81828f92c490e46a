/*
 * Stand-in for com.meizu.common's LoadingDialog (outside code): a spinning progress dialog with
 * a message.
 */
package com.meizu.common.app;

import android.app.ProgressDialog;
import android.content.Context;

@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(STYLE_SPINNER);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
        setProgressStyle(STYLE_SPINNER);
    }
}
