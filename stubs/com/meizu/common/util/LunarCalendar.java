/*
 * Stand-in for com.meizu.common's LunarCalendar (outside code): the leap month of a lunar year,
 * from ICU's Chinese calendar.
 */
package com.meizu.common.util;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

public class LunarCalendar {

    /** The month (1-12) after which the lunar year that starts in the given year repeats a month; 0 when none. */
    public static int leapMonth(int year) {
        ChineseCalendar cal = new ChineseCalendar();
        cal.setTime(new GregorianCalendar(year, GregorianCalendar.MARCH, 1).getTime());
        int lunarYear = cal.get(ChineseCalendar.EXTENDED_YEAR);
        cal.set(ChineseCalendar.MONTH, 0);
        cal.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        cal.set(ChineseCalendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 13 && cal.get(ChineseCalendar.EXTENDED_YEAR) == lunarYear; i++) {
            if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                return cal.get(ChineseCalendar.MONTH) + 1;
            }
            cal.add(ChineseCalendar.MONTH, 1);
        }
        return 0;
    }
}
