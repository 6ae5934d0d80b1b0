package com.pelvara.design.widget.calendar.common;

import java.util.Calendar;

/**
 * Date arithmetic of the calendar; months are 0-based and times are local.
 */
public class CalendarUtil {

    /**
     * The range the schedules are synced for: from the start of last month to the end of next
     * month.
     */
    public static long[] calSyncStartAndEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        long start = getCurrentMonthStartDay(calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, 2);
        long end = getCurrentMonthEndDay(calendar.getTimeInMillis());
        return new long[]{start, end};
    }

    /**
     * The range the visit plans are synced for: the current month.
     */
    public static long[] calPlanSyncStartAndEnd() {
        long now = System.currentTimeMillis();
        return new long[]{getCurrentMonthStartDay(now), getCurrentMonthEndDay(now)};
    }

    /**
     * Midnight at the start of the first day of the month that holds time.
     */
    public static long getCurrentMonthStartDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeOfZeroInMillis(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the month that holds time.
     */
    public static long getCurrentMonthEndDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentMonthStartDay(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Midnight at the start of the given day (month 0-based).
     */
    public static long getTimeInMillisByYMD(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of the day that holds time.
     */
    public static long getTimeOfZeroInMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Number of days in a month (month 0-based).
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The column (0 for Sunday) of the first day of a month in a week that starts on Sunday.
     */
    public static int getFirstDayColumn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * The {year, month, day} of the Sunday that starts the week holding the given day.
     */
    public static int[] getWeekStart(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * The {year, month, day} the given number of days after (or before) a day.
     */
    public static int[] addDays(int year, int month, int day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
