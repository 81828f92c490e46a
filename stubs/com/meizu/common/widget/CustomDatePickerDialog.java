/*
 * Stand-in for com.meizu.common's CustomDatePickerDialog (outside code): a dialog with a date
 * picker; OK reports the picked date.
 */
package com.meizu.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;

    public CustomDatePickerDialog(Context context, final OnDateSetListener listener, int year,
            int monthOfYear, int dayOfMonth) {
        super(context);
        picker = new DatePicker(context);
        picker.init(year, monthOfYear, dayOfMonth);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(),
                            picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                (OnClickListener) null);
    }

    public void setMaxYear(int year) {
        picker.setMaxYear(year);
    }

    public void setMinYear(int year) {
        picker.setMinYear(year);
    }

    public DatePicker getDatePicker() {
        return picker;
    }
}
