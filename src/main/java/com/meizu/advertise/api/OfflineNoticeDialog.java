/*
 * Shows an offline notice as an alert dialog carrying the given message, with a button listener
 * that opens the Wi-Fi settings screen. cancelNotice dismisses the dialog. One dialog is cached
 * and reused until the night-mode flag from AdManager changes.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.advertise.R;

import flyme.support.v7.app.AlertDialog;

public class OfflineNoticeDialog implements OfflineNotice {

    private Context context;
    private AlertDialog dialog;
    /**
     * The night-mode flag the cached dialog was built with; it starts false.
     */
    private boolean lastNightMode;

    public static OfflineNoticeDialog create(Context context) {
        OfflineNoticeDialog noticeDialog = new OfflineNoticeDialog(context);
        return noticeDialog;
    }

    private OfflineNoticeDialog(Context context) {
        this.context = context;
    }

    @Override
    public void showNotice(String message) {
        boolean isNightMode = AdManager.isNightMode();
        // The dialog is rebuilt only on first use or when night mode flips. Otherwise the cached
        // dialog, still carrying the message it was built with, is shown again.
        if (lastNightMode != isNightMode || dialog == null) {
            lastNightMode = isNightMode;
            AlertDialog.Builder builder;
            if (isNightMode) {
                builder = new AlertDialog.Builder(context, R.style.MzAdOfflineDialogNightTheme);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.b(android.R.attr.alertDialogIcon)
                    .a(message)
                    .a("设置网络", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the Wi-Fi settings activity from the Context passed to
                            // create.
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .b("取消", null);

            dialog = builder.b();
        }
        // Avoids calling show on a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void cancelNotice() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
