/*
 * Computes days, weeks and months relative to the current time or to a caller's GregorianCalendar,
 * and returns them as Chinese-style date strings, weekday names or epoch milliseconds. Weeks run
 * Monday to Sunday: calendarMondayOffset and dateMondayOffset give the shift back to Monday,
 * week-start methods add whole weeks, and week-end methods add six more days. Methods taking a
 * GregorianCalendar move that calendar in place with add, so a calendar reused across calls keeps
 * the earlier shifts. Two static fields are shared by every caller: weekOffset, read by the
 * methods that step by whole weeks, and lastWeekdayName, overwritten by each get…Weekday method.
 */
package com.pelvara.app.oa.report.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    /**
     * Holds the weekday name most recently returned by a get…Weekday method; it is static, so all
     * callers write the same slot.
     */
    private static String   lastWeekdayName;
    /**
     * Whole-week shift added by the methods that step by weeks; at its initial 0, formatWeekEnd
     * stays in the current week and the …ThreeAgo methods go back exactly three weeks.
     */
    private static int      weekOffset        = 0;

    /**
     * Maps DAY_OF_WEEK (Sunday 1 through Saturday 7) to the number of days back to the Monday on
     * or before that day, so Sunday belongs to the week that began six days earlier; e.g.
     * Wednesday (4) gives -2. Values outside 1..7 fall through to 0.
     */
    private static int calendarMondayOffset(GregorianCalendar c) {
        int funInt = 0;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 2:
                funInt = 0;
                break;
            case 3:
                funInt = -1;
                break;
            case 4:
                funInt = -2;
                break;
            case 5:
                funInt = -3;
                break;
            case 6:
                funInt = -4;
                break;
            case 7:
                funInt = -5;
                break;
            case 1:
                funInt = -6;
                break;
        }

        return funInt;
    }

    /**
     * Same mapping as calendarMondayOffset, but the Date is read through a fresh GregorianCalendar
     * in the default time zone, so nothing the caller holds is moved.
     */
    private static int dateMondayOffset(Date date) {
        int funInt = 0;
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 2:
                funInt = 0;
                break;
            case 3:
                funInt = -1;
                break;
            case 4:
                funInt = -2;
                break;
            case 5:
                funInt = -3;
                break;
            case 6:
                funInt = -4;
                break;
            case 7:
                funInt = -5;
                break;
            case 1:
                funInt = -6;
                break;
        }

        return funInt;
    }

    public static String formatWeekStartThreeAgo(GregorianCalendar sCalendar) {
        // Moves the argument to the Monday three weeks back; with weekOffset 0, a Wednesday
        // calendar shifts by -2 + (-3 × 7) = -23 days, and the caller's calendar keeps that shift.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 3) * 7);
        Date   dates = sCalendar.getTime();
        String dateStr;
        // Week-start strings always carry the year, unlike the week-end formatters, which drop it
        // inside the current year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static String formatWeekStartTwoAgo(GregorianCalendar sCalendar) {
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 2) * 7);
        Date   dates = sCalendar.getTime();
        String dateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static String formatWeekStartLastWeek(GregorianCalendar sCalendar) {
        // Same step as the other week starts, one week back: a Saturday (7) with weekOffset 0
        // moves -5 - 7 = -12 days.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 1) * 7);
        Date   dates = sCalendar.getTime();
        String dateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(dates);

        return dateStr;
    }

    public static String formatWeekStart(GregorianCalendar sCalendar) {
        // Ignores weekOffset, so the result is always the Monday of the calendar's own week.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar));
        Date   dates = sCalendar.getTime();
        String dateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static Long getWeekStartMillis(GregorianCalendar sCalendar){
        // Only the date moves to Monday; the calendar keeps its time of day until the truncation
        // below.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar));
        Date dates = sCalendar.getTime();
        long startMillis = dates.getTime();
        // Subtracting startMillis % 86400000 rounds down to a whole multiple of a day since the
        // epoch, which is midnight UTC rather than local midnight, and then the fixed 691200000 is
        // taken off; e.g. 172800005 becomes 172800000 - 691200000 = -518400000.
        return startMillis - startMillis % 86400000L - 691200000L;
    }

    public static String formatWeekEndThreeAgo(GregorianCalendar sCalendar) {
        // Six days past the Monday is that week's Sunday; a Monday calendar with weekOffset 0
        // moves 0 - 21 + 6 = -15 days.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 3) * 7 + 6);
        Date dates = sCalendar.getTime();
        SimpleDateFormat sdf;
        String dateStr;
        // The year is omitted only when the end date falls in the current year, judged by the
        // clock at call time rather than by the calendar argument.
        if (isSameYear(dates)) {
            sdf = new SimpleDateFormat("M月d日");
        } else {
            sdf = new SimpleDateFormat("yyyy年M月d日");
        }

        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static Long getWeekEndMillisThreeAgo(GregorianCalendar sCalendar) {
        // Lands on the same Sunday as formatWeekEndThreeAgo, then applies the same UTC-day
        // truncation and fixed subtraction as getWeekStartMillis.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 3) * 7 + 6);
        Date dates = sCalendar.getTime();
        long startMillis = dates.getTime();
        return startMillis - startMillis % 86400000L - 691200000L;
    }

    public static String formatWeekEndTwoAgo(GregorianCalendar sCalendar) {

        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 2) * 7 + 6);
        Date   dates = sCalendar.getTime();
        String dateStr;
        SimpleDateFormat sdf;
        if (isSameYear(dates)) {
            sdf = new SimpleDateFormat("M月d日");
        } else {
            sdf = new SimpleDateFormat("yyyy年M月d日");
        }

        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static String formatWeekEndLastWeek(GregorianCalendar sCalendar) {

        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + (weekOffset - 1) * 7 + 6);
        Date   dates = sCalendar.getTime();
        String dateStr;
        SimpleDateFormat sdf;
        if (isSameYear(dates)) {
            sdf = new SimpleDateFormat("M月d日");
        } else {
            sdf = new SimpleDateFormat("yyyy年M月d日");
        }
        dateStr = sdf.format(dates);
        return dateStr;
    }

    public static String formatWeekEnd(GregorianCalendar sCalendar) {
        // Uses weekOffset directly, so at its initial 0 this is the Sunday closing the calendar's
        // current week.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + weekOffset * 7 + 6);
        Date dates = sCalendar.getTime();
        SimpleDateFormat sdf;
        String dateStr;
        if (isSameYear(dates)) {
            sdf = new SimpleDateFormat("M月d日");
        } else {
            sdf = new SimpleDateFormat("yyyy年M月d日");
        }
        dateStr = sdf.format(dates);
        return dateStr;
    }


    /**
     * SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds and throws
     * IllegalArgumentException for other types; both years are rendered in the default time zone
     * and compared as strings.
     */
    public static boolean isSameYear(Object format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String           currentYear      = simpleDateFormat.format(System.currentTimeMillis());
        String           specifiedYear    = simpleDateFormat.format(format);
        if (currentYear.equals(specifiedYear)) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatToday() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding 0 days leaves the date unchanged, so this formats the current local date.
        calendar.add(Calendar.DATE, 0);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Returns today's local midnight in the default zone, the same value as getDayRangeStart.
     */
    public static long getTodayStartMillis() {
        return getDayRangeStart();
    }

    public static String formatYesterday() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across month and year boundaries, so one day before the 1st is the
        // last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatTwoDaysAgo() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -2);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatThreeDaysAgo() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -3);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatFourDaysAgo() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -4);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatFiveDaysAgo() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -5);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatSixDaysAgo() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -6);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static Long getSixDaysAgoMillis(){
        long endMillis = getTodayStartMillis();
        // Steps back six fixed 86400000 ms days from local midnight rather than six calendar days,
        // so a daylight-saving change inside that span moves the result off local midnight.
        return endMillis - 6 * 86400000L;
    }

    public static String getTodayWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 0);
        // Writes the shared lastWeekdayName before returning it; the next call to any get…Weekday
        // method overwrites it.
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getYesterdayWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getTwoDaysAgoWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -2);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getThreeDaysAgoWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -3);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getFourDaysAgoWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -4);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getFiveDaysAgoWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -5);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String getSixDaysAgoWeekday() {
        Date     date     = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -6);
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    /**
     * Maps DAY_OF_WEEK values to Chinese weekday names, 2 for Monday through 7 for Saturday and 1
     * for Sunday; any other int returns the empty string.
     */
    public static String weekdayName(int i) {
        String wd = "";
        if (2 == i) {
            wd = "星期一";
        } else if (3 == i) {
            wd = "星期二";
        } else if (4 == i) {
            wd = "星期三";
        } else if (5 == i) {
            wd = "星期四";
        } else if (6 == i) {
            wd = "星期五";
        } else if (7 == i) {
            wd = "星期六";
        } else if (1 == i) {
            wd = "星期日";
        }
        return wd;
    }

    public static String formatCurrentMonth() {
        Date           date       = new Date();
        Calendar       calendar  = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONDAY has the same int value (2) as Calendar.MONTH, so this add shifts by
        // months; an amount of 0 leaves the date as it is.
        calendar.add(Calendar.MONDAY, 0);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf      = new SimpleDateFormat("yyyy年M月");
        dateStr = sdf.format(date);

        return dateStr;
    }

    public static Long getMonthStartMillis() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONDAY, 0);
        // Moves to the 1st of this month but keeps the current time of day, which the truncation
        // below then discards in UTC terms.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();
        long startMillis = date.getTime();
        return startMillis - startMillis % 86400000L - 691200000L;
    }

    public static String formatLastMonth() {
        Date           date       = new Date();
        Calendar       calendar  = Calendar.getInstance();
        calendar.setTime(date);
        // Steps one month back through the MONTH-valued constant; add clamps the day to the
        // shorter month, and setting day 1 afterwards makes the day irrelevant to the year-month
        // output.
        calendar.add(Calendar.MONDAY, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();

        String dateStr;
        SimpleDateFormat sdf      = new SimpleDateFormat("yyyy年M月");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatTwoMonthsAgo() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // No day is set, but add clamps an overlong day instead of rolling into the next month;
        // e.g. the 31st moved into a 30-day month becomes the 30th, so the formatted month is
        // still two earlier.
        calendar.add(Calendar.MONDAY, -2);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatThreeMonthsAgo() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONDAY, -3);
        date = calendar.getTime();
        String         dateStr;
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy年M月");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static Long getThreeMonthsAgoStartMillis() {
        Date           date      = new Date();
        Calendar       calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Three months back, then the 1st, followed by the same truncation and fixed subtraction
        // as getMonthStartMillis.
        calendar.add(Calendar.MONDAY, -3);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();
        long startMillis = date.getTime();
        return startMillis - startMillis % 86400000L - 691200000L;
    }


    public static String getWeekdayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Writes the shared lastWeekdayName, like the other weekday lookups.
        lastWeekdayName = weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        return lastWeekdayName;
    }

    public static String formatWeekEndOf(Date date) {
        // Works on a fresh calendar, so unlike the GregorianCalendar overloads nothing of the
        // caller's is moved; only the local variable date is reassigned.
        int offset = dateMondayOffset(date);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Monday offset, plus weekOffset weeks, plus six days gives Sunday; this formatter always
        // includes the year.
        cal.add(Calendar.DATE, offset + weekOffset * 7 + 6);
        date = cal.getTime();
        SimpleDateFormat sdf;
        String dateStr;
        sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    public static String formatWeekStartOf(Date date) {
        int offset = dateMondayOffset(date);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Ignores weekOffset, so this is always the Monday on or before date.
        cal.add(Calendar.DATE, offset);
        date = cal.getTime();
        String dateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Bounds of the current day, week (Monday to Monday) and month as local-time milliseconds: the
     * start is included, the end is the start of the next period.
     */
    public static long getDayRangeStart() {
        Calendar calendar = Calendar.getInstance();
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getDayRangeEnd() {
        Calendar calendar = Calendar.getInstance();
        clearTime(calendar);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves the argument to Monday and clears the time to local midnight, leaving the caller's
     * calendar there.
     */
    public static long getWeekRangeStart(GregorianCalendar sCalendar) {
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar));
        clearTime(sCalendar);
        return sCalendar.getTimeInMillis();
    }

    public static long getWeekRangeEnd(GregorianCalendar sCalendar) {
        // Seven days past Monday is the next Monday, the exclusive end. If the same calendar was
        // first passed to getWeekRangeStart, it already sits on Monday, the offset is 0, and the
        // result is still the following Monday.
        sCalendar.add(Calendar.DATE, calendarMondayOffset(sCalendar) + 7);
        clearTime(sCalendar);
        return sCalendar.getTimeInMillis();
    }

    public static long getMonthRangeStart() {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before clearing the time gives local midnight of the 1st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getMonthRangeEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(calendar);
        // Adding one month after clearing gives the 1st of the next month, rolling into the next
        // year after December.
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    private static void clearTime(Calendar calendar) {
        // HOUR_OF_DAY is used rather than HOUR, so morning and afternoon times both clear to
        // midnight; zeroing all four fields makes the millis exact.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
