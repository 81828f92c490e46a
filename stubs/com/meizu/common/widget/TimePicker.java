/*
 * Stand-in for com.meizu.common's TimePicker (outside code): the framework time picker in a
 * frame.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TimePicker extends FrameLayout {
    private final android.widget.TimePicker picker;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.TimePicker(context);
        addView(picker);
    }

    public void init(int hour, int minute, boolean is24Hour) {
        picker.setIs24HourView(is24Hour);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    public int getHour() {
        return picker.getHour();
    }

    public int getMinute() {
        return picker.getMinute();
    }
}
