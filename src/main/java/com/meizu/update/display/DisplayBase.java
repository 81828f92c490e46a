package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.meizu.update.UpdateInfo;

/**
 * Shows one step of an update (found, downloaded) as a dialog built from the subclass's
 * DisplayInfo; the listener hears which button ended it, or CANCELED when it was dismissed.
 */
public abstract class DisplayBase {
    protected Context mContext;
    protected UpdateInfo mUpdateInfo;
    /**
     * False unless enableSystemAlert turns it on.
     */
    private boolean mSystemAlert;

    public DisplayBase(Context context, UpdateInfo updateInfo) {
        mContext = context;
        mUpdateInfo = updateInfo;
    }

    /** Shown over other apps (from a context that is not an Activity). */
    public void enableSystemAlert(boolean systemAlert) {
        mSystemAlert = systemAlert;
    }

    /** A title to show instead of the subclass's own; none here. */
    public String getCustomTitle() {
        return null;
    }

    /** A description to show instead of the update's notes; none here. */
    public String getCustomDesc() {
        return null;
    }

    /** Whether the dialog shows the message under its title. */
    protected boolean showMsgIndicator() {
        return true;
    }

    public abstract DisplayInfo getDisplayInfo();

    /**
     * Returns the shown dialog so the caller can dismiss it.
     */
    public AlertDialog display() {
        final DisplayInfo info = getDisplayInfo();
        // Must not be null: every button and a cancel call it.
        final DisplayInfo.SelectedListener listener = info.listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(info.title)
                .setPositiveButton(info.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelected(DisplayInfo.SelectedListener.SelectedCode.POSITIVE);
                    }
                })
                .setNegativeButton(info.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelected(DisplayInfo.SelectedListener.SelectedCode.NEGATIVE);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs on back or a touch outside; a button press dismisses without
                        // calling this.
                        listener.onSelected(DisplayInfo.SelectedListener.SelectedCode.CANCELED);
                    }
                });
        // The message is set only when the subclass allows it and one is given.
        if (showMsgIndicator() && info.message != null) {
            builder.setMessage(info.message);
        }
        if (info.icon != null) {
            // icon is a file path; createFromPath gives null for a file it cannot decode, and the
            // dialog then shows no icon.
            builder.setIcon(Drawable.createFromPath(info.icon));
        }
        if (info.neutral != null) {
            builder.setNeutralButton(info.neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The neutral button reports CANCELED, the same as dismissing the dialog.
                    listener.onSelected(DisplayInfo.SelectedListener.SelectedCode.CANCELED);
                }
            });
        }
        AlertDialog dialog = builder.create();
        // An Activity shows the dialog in its own window; other contexts need the overlay type,
        // which needs API 26 and the draw-over-apps permission.
        if (mSystemAlert && !(mContext instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        // Shown only after the window type is set, since the type cannot change once the window is
        // added.
        dialog.show();
        return dialog;
    }
}
