package com.pelvara.app.oa.chat.util;

import java.util.Calendar;

/**
 * Week and month boundaries for grouping chat images by time.
 */
public class ChatTimeUtil {

    /**
     * Start of the week (Monday 00:00) that holds the given time.
     */
    public static long weekStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(time);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, -offset);
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the month (day 1, 00:00) that holds the given time.
     */
    public static long monthStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the next month, so a month covers [monthStart, monthEnd).
     */
    public static long monthEnd(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthStart(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
