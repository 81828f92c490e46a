/*
 * Stand-in for com.meizu.common's TimePickerDialog (outside code): a dialog with a time picker;
 * OK reports the picked time.
 */
package com.meizu.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker picker;

    public TimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay,
            int minute, boolean is24HourView) {
        super(context);
        picker = new TimePicker(context);
        picker.init(hourOfDay, minute, is24HourView);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                (OnClickListener) null);
    }
}
