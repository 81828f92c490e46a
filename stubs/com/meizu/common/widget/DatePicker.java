/*
 * Stand-in for com.meizu.common's DatePicker (outside code): the framework date picker in a
 * frame, with a year range. It shows Gregorian dates only, so it is never in lunar mode.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DatePicker extends FrameLayout {
    private final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context);
        picker.setCalendarViewShown(false);
        addView(picker);
    }

    public void init(int year, int month, int day) {
        picker.updateDate(year, month, day);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }

    public boolean isLunar() {
        return false;
    }

    public void setMinYear(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        picker.setMinDate(c.getTimeInMillis());
    }

    public void setMaxYear(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.DECEMBER, 31);
        picker.setMaxDate(c.getTimeInMillis());
    }
}
