package com.pelvara.design.dialog.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar arithmetic for the date pickers.
 */
public class DateHelper {

    /**
     * Week day names, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
     */
    public static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Number of days of a month in the Gregorian calendar.
     *
     * @param year  the year, e.g. 2016
     * @param month the month, 1 to 12
     */
    public static int getDaysInMonth(int year, int month) {
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
