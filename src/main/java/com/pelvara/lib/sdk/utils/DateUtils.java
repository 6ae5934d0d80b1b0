/*
 * Converts epoch-millisecond timestamps, given as long values or numeric strings, into display
 * text, and also holds helpers for time-zone offset strings, day boundaries and rounding to
 * halves. Most string formatters first parse the input and classify it against the current clock
 * with isToday, isYesterday, isDayBeforeYesterday or isThisYear. They then hand the millis and a
 * pattern to formatTime. formatTime writes the default zone and the pattern into the one static
 * dateFormat before each format, so that formatter's settings are shared state that every call
 * overwrites. Several other helpers build their own SimpleDateFormat or Calendar on each call
 * instead.
 */
package com.pelvara.lib.sdk.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.text.SimpleDateFormatThreadSafe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Log tag passed to Logger.error by the string formatters that catch parse failures.
     */
    private static final String TAG = DateUtils.class.getSimpleName();
    /**
     * Created once at class initialization; the getWeekdayName and getWeekdayShortName methods
     * declare a local of the same name that shadows it.
     */
    public static Calendar calendar = Calendar.getInstance();
    /**
     * Captured once, when the class is first initialized.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Shared by every formatTime call, which replaces its zone and pattern each time, so those
     * settings persist after a call returns.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormatThreadSafe();

    /**
     * Splits the given instant and the current instant into year, month and day of month with
     * android.text.format.Time in the default zone, and returns true only when all three match.
     * The given fields are copied into locals first, because the same Time object is then reset to
     * now.
     */
    public static boolean isToday(long millis) {
        Time time = new Time();
        time.set(millis);
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;

        time.set(System.currentTimeMillis());
        return (year == time.year) && (month == time.month) && (day == time.monthDay);
    }

    /**
     * check the time is yesterday of now
     *
     * @param millis
     * @return
     */
    public static boolean isYesterday(long millis) {
        // Shifts the instant forward one day and asks isToday; e.g. with now at 10:00, an instant
        // at 09:00 the previous day becomes 09:00 today and matches.
        return isToday(millis + 24 * 60 * 60 * 1000);
    }

    /**
     * check the time is the day before the yesterday  of now
     *
     * @param millis
     * @return
     */
    public static boolean isDayBeforeYesterday(long millis) {
        // Same approach as isYesterday with a two-day shift of 172,800,000 ms.
        return isToday(millis + 48 * 60 * 60 * 1000);
    }

    /**
     * Compares only the year fields, so any instant in the current calendar year matches, past or
     * future.
     */
    public static boolean isThisYear(long millis) {
        Time time = new Time();
        time.set(millis);
        int year = time.year;

        time.set(System.currentTimeMillis());
        return year == time.year;
    }

    public static String formatTime(long millis, String format) {
        // Zone and pattern must both be set before format, because dateFormat keeps whatever the
        // previous caller left.
        dateFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.applyPattern(format);
        return dateFormat.format(millis);
    }

    /**
     * Returns the initial empty result for null or empty input; otherwise picks the text by how
     * far the instant is from now.
     */
    public static String formatFriendlyTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }

        try {
            long millis = Long.valueOf(milliSeconds);
            // The absolute value makes instants in the future fall into the same tiers as past
            // ones.
            long timeSpace = Math.abs(millis - System.currentTimeMillis());
            // Tiers are tested nearest first: up to 60,000 ms, then up to 3,600,000 ms, where the
            // text is whole minutes (1,830,000 ms gives 1,830,000 / 60 / 1000 = 30), then today,
            // yesterday and everything else.
            if (timeSpace <= 60 * 1000L) {
                // within one minute
                result = "刚刚";
            } else if (timeSpace <= 60 * 60 * 1000L) {
                // within one hour use minute
                result = timeSpace / 60 / 1000 + "";
            } else if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                // yesterday
                result = "";
            } else {
                result = formatTime(millis, "");
            }
        } catch (Exception e) {
            // Long.valueOf throws NumberFormatException for non-numeric text; it is logged here
            // and the initial empty result is returned.
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Same tiers as formatFriendlyTime without the minutes tier, so anything past 60 seconds goes
     * straight to the day checks.
     */
    public static String formatFriendlyDateTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            long timeSpace = Math.abs(millis - System.currentTimeMillis());
            if (timeSpace <= 60 * 1000L) {
                // within one minute
                result = "刚刚";
            } else if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                result = formatTime(millis, "");
            } else {
                result = formatTime(millis, "");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Uses no elapsed-time tier; the day and year checks alone decide, and instants outside the
     * current year get the zero-padded yyyy-MM-dd form.
     */
    public static String formatFriendlyDate(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                // yesterday
                result = "";
            } else if (isThisYear(millis)) {
                result = formatTime(millis, "");
            } else {
                result = formatTime(millis, "yyyy-MM-dd");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Takes a long, so there is no parsing and nothing to catch; instants outside this year use
     * the unpadded yyyy-M-d form.
     */
    public static String formatSmartDate(long milliSeconds) {
        String dateStr;
        if (isToday(milliSeconds)) {
            dateStr = formatTime(milliSeconds, "");
        } else if (isYesterday(milliSeconds)) {
            dateStr = formatTime(milliSeconds, "");
        } else if (isThisYear(milliSeconds)) {
            dateStr = formatTime(milliSeconds, "");
        } else {
            dateStr = formatTime(milliSeconds, "yyyy-M-d");
        }
        return dateStr;
    }

    /**
     * Parses the text and delegates to the long overload, logging a parse failure and returning
     * the initial empty result.
     */
    public static String formatSmartDate(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            result = formatSmartDate(millis);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Day classification as in formatSmartDate, with the time of day appended in the fallback
     * pattern for other years.
     */
    public static String formatSmartDateTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                result = formatTime(millis, "");
            } else if (isThisYear(millis)) {
                result = formatTime(millis, "");
            } else {
                result = formatTime(millis, "yyyy年M月d日 HH:mm");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Checks today, yesterday and the day before yesterday in that order; anything further away,
     * including future days, falls to yyyy-M-d.
     */
    public static String formatRecentDate(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                // yesterday
                result = formatTime(millis, "");
            } else if (isDayBeforeYesterday(millis)) {
                // day before yesterday
                result = formatTime(millis, "");
            } else {
                // yyyy-M-d
                result = formatTime(millis, "yyyy-M-d");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Distinguishes only today and yesterday before the fallback.
     */
    public static String formatDayRelative(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isToday(millis)) {
                result = formatTime(millis, "");
            } else if (isYesterday(millis)) {
                // yesterday
                result = formatTime(millis, "");
            } else {
                result = formatTime(millis, "");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Always uses the year-qualified pattern with unpadded month and day and a 24-hour time.
     */
    public static String formatDateTimeCn(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            result = formatTime(millis, "yyyy年M月d日 HH:mm");
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Unlike the formatters above, a parse failure here is swallowed without logging and the
     * initial empty result is returned.
     */
    public static String formatDateMinute(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isThisYear(millis)) {
                result = formatTime(millis, "");
            } else {
                result = formatTime(millis, "yyyy-M-d  HH:mm");
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The year is tested first and today only inside it, so a timestamp from another year never
     * reaches isToday; failures are swallowed silently.
     */
    public static String formatTodayOrDateTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        try {
            long millis = Long.valueOf(milliSeconds);
            if (isThisYear(millis)) {
                if (isToday(millis)) {
                    result = formatTime(millis, "");
                } else {
                    result = formatTime(millis, "");
                }
            } else {
                result = formatTime(millis, "");
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only exactly 0 is skipped; negative values are still formatted.
     */
    public static String formatDateIfNonZero(long milliSeconds) {
        String result = "";
        if (milliSeconds == 0) {
            result = "";
        } else {
            result = formatTime(milliSeconds, "");

        }
        return result;
    }

    /**
     * Neither this method nor those below it through formatDateShort has a try block, so
     * non-numeric text throws NumberFormatException to the caller.
     */
    public static String formatDateDefault(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "");
        return result;
    }

    public static String formatDateTimeSimple(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "");
        return result;
    }

    /**
     * Month and day are unpadded, while HH gives a zero-padded 24-hour hour.
     */
    public static String formatDateHourMinute(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "yyyy-M-d HH:mm");
        return result;
    }

    public static String formatFullDateTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "yyyy-MM-dd HH:mm");
        return result;
    }

    public static String formatChineseDateTime(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "yyyy年MM月dd日 HH:mm");
        return result;
    }

    /**
     * Also reached through formatDate(String) and formatDateWithWeekAndTime.
     */
    public static String formatDateIso(String milliSeconds) {
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        result = formatTime(millis, "yyyy-MM-dd");
        return result;
    }

    public static String formatDateWithPeriod(String milliSeconds) {
        // Filled with the same millis in the default zone, so its hour agrees with the date text
        // produced by formatTime.
        Calendar cal = Calendar.getInstance();
        String result = "";
        if (TextUtils.isEmpty(milliSeconds)) {
            return result;
        }
        long millis = Long.valueOf(milliSeconds);
        cal.setTimeInMillis(millis);
        result = formatTime(millis, "yyyy-MM-dd");
        // Hours 0 through 11 take the first branch, hours 12 through 23 the second.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 0 && cal.get(Calendar.HOUR_OF_DAY) < 12) {
            result = result + "";
        } else {
            result += "";
        }
        return result;
    }

    /**
     * yyyy-M-d
     *
     * @param timeStamp
     * @return
     */
    public static String formatDateShort(String timeStamp) {
        String result = "";
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        long millis = Long.valueOf(timeStamp);
        result = formatTime(millis, "yyyy-M-d");
        return result;
    }

    /**
     * yyyy-MM
     *
     * @param timeStamp
     * @return
     */
    public static String formatYearMonth(String timeStamp) {
        String result = "";
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        // Parses with StringUtils.toLong rather than Long.valueOf.
        long millis = StringUtils.toLong(timeStamp);
        result = formatTime(millis, "yyyy-MM");
        return result;
    }

    public static String formatTimestampDate(String timeStamp) {
        String result = "";
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        // drop the fractional part
        int indexOfPoint = timeStamp.indexOf(".");
        // Only a point after at least one character is cut: "12345.67" becomes "12345", while a
        // leading point leaves the text as it is and Long.valueOf then throws.
        if (indexOfPoint > 0) {
            timeStamp = timeStamp.substring(0, indexOfPoint);
        }
        long millis = Long.valueOf(timeStamp);
        result = formatTime(millis, "");
        return result;
    }

    public static String formatDefault(String timeStamp) {
        // Converts with StringUtils.toLong, then formats through the long overload.
        long millis = Long.valueOf(StringUtils.toLong(timeStamp));
        return formatDefault(millis);
    }

    public static String formatDefault(long timeStamp) {
        return formatTime(timeStamp, "");
    }

    /**
     * Maps the day of the week in the default zone to one of seven array slots.
     */
    public static String getWeekdayName(long timestamp) {
        String[] weekdays = new String[]{
                "", "", "", "", "", "", ""
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one gives 0 for Sunday
        // through 6 for Saturday; the guard keeps the index from going below zero.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    /**
     * Same indexing as getWeekdayName(long), with its own seven-entry array.
     */
    public static String getWeekdayShortName(long timestamp) {
        String[] weekdays = new String[]{
                "", "", "", "", "", "", ""
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    /**
     * Same lookup as the long overload, starting from a Date.
     */
    public static String getWeekdayName(Date date) {
        String[] weekdays = new String[]{
                "", "", "", "", "", "", ""
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    public static String getWeekdayName(String timestamp) {
        // Converts with StringUtils.toLong and reuses the long overload.
        Long tsl = StringUtils.toLong(timestamp);
        return getWeekdayName(tsl);
    }

    /**
     * Builds a fresh formatter in the default zone; the day is zero-padded to two digits, e.g. day
     * 5 gives "05".
     */
    public static String formatDayOfMonth(long timestamp) {
        Date time = new Date(timestamp);
        return new SimpleDateFormat("dd").format(time);
    }

    public static String formatDayOfMonth(String timestamp) {
        Long tsl = StringUtils.toLong(timestamp);
        return formatDayOfMonth(tsl);
    }

    public static String formatDate(long timestamp) {
        return formatTime(timestamp, "yyyy-MM-dd");
    }

    /**
     * Delegates, so empty input returns an empty string and non-numeric text throws.
     */
    public static String formatDate(String milliSeconds) {
        return formatDateIso(milliSeconds);
    }

    public static String formatDateTime(String milliSeconds) {
        if (TextUtils.isEmpty(milliSeconds)) {
            return "";
        }
        // Empty input is answered here; anything else goes through StringUtils.toLong and
        // formatDateTimeMinute.
        return formatDateTimeMinute(StringUtils.toLong(milliSeconds));
    }

    public static String formatDateTimeMinute(long timestamp) {
        return formatTime(timestamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * Uses its own formatter rather than the shared one; a parse failure is logged without passing
     * the exception and the initial empty result is returned.
     */
    public static String formatDateSafe(String timeSpamp){
       SimpleDateFormat sdf = new SimpleDateFormat("");
        String result = "";
        try{
            long mills = Long.parseLong(timeSpamp);
            result = sdf.format(mills);
        }catch (Exception e){
            Logger.error("","Exception formatData == "+ "");
        }
        return result;
    }

    public static String formatDateWithWeekAndTime(String timestamp){
        // Each of the three parts parses the same text separately; non-numeric text makes
        // formatDateIso throw before the other parts run.
        String date = formatDateIso(timestamp);
        String weekday = getWeekdayName(timestamp);
        String time = formatDefault(timestamp);
        StringBuilder sb = new StringBuilder();
        sb.append(date).append(" ").append(weekday).append(" ").append(time);
        return sb.toString();
    }

    /**
     * Parses the year alone with the yyyy pattern, giving the first instant of that year in the
     * given zone, or in the formatter's default zone when timeZone is null.
     */
    public static long parseDateTime(int year, TimeZone timeZone) {
        String dateTime = String.valueOf(year);
        long serverTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        try {
            serverTime = sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            Logger.printStackIfErrorEnabled(e);
            // A parse failure yields 0 rather than an exception.
            serverTime = 0L;
        }
        return serverTime;
    }

    /**
     * Formats to whole seconds and parses the text back, so the milliseconds are dropped; e.g.
     * 1500 ms comes back as a Date at 1000 ms. Returns null if parsing fails.
     */
    public static Date parseDate(Long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = format.format(new Date(timeStamp));
        Date date = null;
        try {
            date = format.parse(d);
        } catch (ParseException e) {
            Logger.printStackIfErrorEnabled(e);
        }
        return date;
    }

    public static String formatDateTimeFull(Long timeStamp) {
        // Fresh formatter per call, default zone, seconds precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timeStamp));
    }

    public static String formatDateWithWeekday(long timestamp) {
        // The Calendar only round-trips the millis into a Date, so the weekday comes from the same
        // instant as the year text.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        String weekdayName = getWeekdayName(cal.getTime());
        return formatYear(timestamp) + " " + weekdayName;
    }

    public static String formatYear(long timestamp) {
        // Fresh formatter per call in the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(timestamp)) + "";
    }

    /**
     * 格式化日期，当参数小于/等于0时返回 空字符串
     *
     * @param timestamp
     * @return
     */
    public static String formatDateIfPositive(long timestamp) {
        return timestamp <= 0 ? "" : formatTime(timestamp, "");

    }

    /**
     * getRawOffset leaves out daylight saving, so the text shows the zone's standard offset.
     */
    public static String getTimeZoneOffsetString() {
        TimeZone timeZone = TimeZone.getDefault();
        int mills = timeZone.getRawOffset();
        return formatTimeZoneOffset(true, mills);
    }

    /**
     * Builds a sign, a two-digit hour and a two-digit minute; e.g. 19,800,000 ms gives 330 minutes
     * and "+05:30", and -18,000,000 ms gives "-05:00" (without the colon, "-0500").
     */
    public static String formatTimeZoneOffset(boolean colon, int offsetMills) {
        // Integer division truncates toward zero, so any part of a minute is dropped.
        int offsetMins = offsetMills / 60 / 1000;
        // The sign is kept as the int code of the character and cast back when appended; a zero
        // offset counts as '+'.
        int sign = offsetMins < 0 ? '-' : '+';
        if (sign == '-') {
            offsetMins = -offsetMins;
        }
        StringBuilder sb = new StringBuilder(9);
        sb.append((char) sign);
        appendPaddedInt(sb, 2, offsetMins / 60);
        if (colon) sb.append(':');
        appendPaddedInt(sb, 2, offsetMins % 60);
        return sb.toString();
    }

    /**
     * Left-pads with zeros up to digits characters; a longer value is appended whole, e.g. digits
     * 2 gives "05" for 5 and "123" for 123.
     */
    private static void appendPaddedInt(StringBuilder buffer, int digits, int value){
        String valueString = Integer.toString(value);
        for (int i = 0; i < digits - valueString.length(); i++) {
            buffer.append('0');
        }
        buffer.append(valueString);
    }

    /**
     * Adds 0.5, rounds to a whole number and halves it; e.g. 3.2 becomes 3.7, which rounds to 4
     * and returns "2.0".
     */
    public static String roundToHalf(double value) {
        BigDecimal bigDecimal = new BigDecimal(0.5 + value);
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP.
        int intValue = bigDecimal.setScale(0, 4).intValue();
        return String.valueOf((double) (intValue) / 2.0);
    }

    /**
     * Rounds half up without the 0.5 offset and halves the result; e.g. 3.5 rounds to 4 and
     * returns "2.0".
     */
    public static String formatToHalf(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        int intValue = bigDecimal.setScale(0, 4).intValue();
        return String.valueOf((double) (intValue) / 2.0);
    }

    /**
     * Returns year, month and day of month in the default zone; the month is Calendar's zero-based
     * value, so January is 0.
     */
    public static int[] getYearMonthDay(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(timeStamp);
        return new int[]{
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
        };
    }

    /**
     * Zeroes hour, minute, second and millisecond in the default zone, giving local midnight at
     * the start of the given instant's day.
     */
    public static long getStartOfDay(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Boxed-Long overload with its own formatter, unlike the String overload, which goes through
     * formatTime.
     */
    public static String formatYearMonth(Long timeStamp){
        Date date = new Date(timeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        String dateString = formatter.format(date);
        return dateString;
    }
}
