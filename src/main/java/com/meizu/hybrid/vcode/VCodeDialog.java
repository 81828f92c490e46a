/*
 * Couples an SMS code monitor with a confirmation dialog. show restarts the monitor with the
 * page's options, and each code the monitor reports replaces any open dialog with one that shows
 * the code. Pressing OK hands that code to the listener, while dismiss stops the monitor and
 * closes the dialog.
 */
package com.meizu.hybrid.vcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meizu.hybrid.ResourceIds;
import com.meizu.hybrid.sms.SmsCodeMonitor;

/**
 * Watches incoming SMS for a verification code and offers the code found to the page.
 */
public class VCodeDialog {

    public interface OnCodeInputListener {
        void onCodeInput(String code);
    }

    private final Context context;
    private final SmsCodeMonitor monitor;
    private OnCodeInputListener listener;
    private AlertDialog dialog;

    public VCodeDialog(Context context) {
        this.context = context;
        monitor = new SmsCodeMonitor(context);
        // The callback is set once here, so every later start of the monitor reports to showCode.
        monitor.setCallback(new SmsCodeMonitor.SmsCodeCallback() {
            @Override
            public void onCodeReceived(String code) {
                showCode(code);
            }
        });
    }

    public void setOnCodeInputListener(OnCodeInputListener listener) {
        this.listener = listener;
    }

    public void show(VCodeParams params) {
        // Stops any earlier watch before starting again with the new params.
        monitor.stop();
        monitor.start(params);
    }

    private void showCode(final String code) {
        // Only one dialog exists at a time, so a newer code closes the dialog of the older one.
        dismissDialog();
        dialog = new AlertDialog.Builder(context)
                .setMessage(code)
                .setPositiveButton(context.getString(ResourceIds.StringResources.hybrid_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The listener is read at click time, so one set after the dialog
                                // appeared still gets the code; with no listener, OK just closes
                                // the dialog.
                                if (listener != null) {
                                    listener.onCodeInput(code);
                                }
                            }
                        })
                .setNegativeButton(context.getString(ResourceIds.StringResources.hybrid_cancel), null)
                .show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void dismiss() {
        monitor.stop();
        dismissDialog();
    }
}
