/*
 * Builds a Dialog from message text, two button labels and one click listener.
 */
package com.meizu.advertise.api;

import android.app.Dialog;
import android.content.DialogInterface;

public interface AdInfo {
    Dialog createDialog(String msg, String okMsg, String cancelMsg, DialogInterface.OnClickListener l);
}
