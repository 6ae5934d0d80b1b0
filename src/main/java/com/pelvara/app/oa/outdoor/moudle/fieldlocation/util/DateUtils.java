/*
 * Static helpers that parse, format and shift dates with SimpleDateFormat and Calendar in the
 * default locale and time zone. Most methods catch their exceptions and return null, so callers
 * must check results. addToDate differs: it returns the current time if its date is null. The week
 * helpers first move a Sunday back one day and then set the weekday, so Sunday counts as the end
 * of the week. The duration helpers split a millisecond difference into days, hours, minutes or
 * seconds with integer division.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import com.pelvara.lib.sdk.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    /**
     * 日期格式常量
     */
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String datePattern = "yyyy-MM-dd";
    public static String chineseDatePattern = "yyyy年MM月dd日";
    public static String compactDatePattern = "yyyyMMdd";
    public static String yearMonthPattern = "yyyy-MM";
    public static String chineseYearMonthPattern = "yyyy年MM月";
    public static String compactYearMonthPattern = "yyyyMM";
    public static String dateTimeMinutePattern = "yyyy-MM-dd HH:mm";
    public static String monthDayPattern = "MM/dd";
    public static String chineseMonthDayPattern = "MM月dd日";
    public static String timePattern = "HH:mm:ss";
    public static String shortTimePattern = "HH:mm";


    /**
     * 按照指定格式解析<font color='red'>必须注意:format必须与date对应的格式完全一致</font>. Example:
     *
     * <pre>
     * {@code}
     * 1, 解析yyyy-MM-dd格式
     * parseDate("2013-09-11", DateUtils.datePattern);
     *
     * 2, 解析精确到秒格式
     * parseDate("2013-09-11 11:01:20", DateUtils.dateTimePattern);
     * </pre>
     *
     * @param date   必须输入,非空
     * @param format 必须输入,非空
     * @return 如果解析失败会返回null
     */
    public static Date parseDate(String date, String format) {
        // A new formatter per call keeps SimpleDateFormat, which holds parse state, from being
        // shared between threads. parse reads from the start of the text and ignores trailing
        // characters. For example, "2013-09-11 11:01:20" with datePattern parses as the date
        // alone.
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Date dateFromMillis(long millis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Returns the instant given by millis as a Date.
        return calendar.getTime();
    }

    /**
     * 当前日期加/减 amount
     * -7：当前日期减7
     * 7：当前日期加7
     *
     * @param date   date
     * @param field  Calendar类的常量参数字段[Calendar.DAY_OF_WEEK/Calendar.MONTH/Calendar.YEAR]
     * @param amount 正值加,负值减
     * @return 加/减后的日期
     */
    public static Date addToDate(Date date, int field, int amount) {
        Calendar cal = new GregorianCalendar();
        try {
            // A null date makes setTime throw; the exception is caught and the calendar's current
            // time is returned unshifted.
            cal.setTime(date);
            cal.add(field, amount);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return cal.getTime();
    }

    /**
     * Date 转 String
     * <p>复合样式可以采用以下格式:	Date d1= new Date(113,3,30);
     * <p>样式 					日期和时间模式结果
     * <p>"yyyy.MM.dd G 'at' HH:mm:ss z" 		2001.07.04 AD at 12:08:56 PDT
     * <p>"EEE, MMM d, ''yy" 					Wed, Jul 4, '01
     * <p>"h:mm a" 								12:08 PM
     * <p>"hh 'o''clock' a, zzzz" 				12 o'clock PM, Pacific Daylight Time
     * <p>"K:mm a, z" 							0:08 PM, PDT
     * <p>"yyyyy.MMMMM.dd GGG hh:mm aaa" 		02001.July.04 AD 12:08 PM
     * <p>"EEE, d MMM yyyy HH:mm:ss Z" 			Wed, 4 Jul 2001 12:08:56 -0700
     * <p>"yyMMddHHmmssZ" 						010704120856-0700
     * <p>"yyyy-MM-dd'T'HH:mm:ss.SSSZ" 			2001-07-04T12:08:56.235-0700
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String result = null;
        try {
            // A null date or an invalid pattern is caught, and the result stays null.
            result = sdf.format(date);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 日期字符串由原始格式转化为另一个格式的日期字符串
     * <p>转换格式不可超过当前格式的范围, 否则会抛异常</p>
     *
     * @param oldStrDate 要转换的日期字符串
     * @param oldFormat  当前格式
     * @param newFormat  要转换的格式
     */
    public static String convertDateFormat(String oldStrDate, String oldFormat, String newFormat) {
        String result = null;
        try {
            Calendar cal = new GregorianCalendar();
            DateFormat sdf = new SimpleDateFormat(oldFormat);
            // Parses with the old pattern and formats with the new one. For example, "2013-09-11
            // 11:01:20" with dateTimePattern converted to datePattern gives "2013-09-11". Any
            // failure returns null.
            Date date = sdf.parse(oldStrDate);
            cal.setTime(date);
            sdf = new SimpleDateFormat(newFormat);
            result = sdf.format(cal.getTime());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatMillis(long millis, String pattern) {
        String result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // DateFormat.format accepts the boxed long as a Number of epoch milliseconds.
            result = sdf.format(millis);
        } catch (final Exception e) {
            Logger.error("ODDateUtils", e.getMessage() + "");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get Monday of the date's week
     */
    public static Date getWeekMonday(Date date) {
        return setDayOfWeek(date, Calendar.MONDAY);
    }


    public static String formatWeekMonday(Date date, String pattern) {
        return formatWeekday(date, pattern, Calendar.MONDAY);
    }

    /**
     * Returns null for a null date or a bad pattern.
     */
    private static String formatWeekday(Date date, String pattern, int weekday) {
        String result = null;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SUNDAY) {
                    // A Sunday is first moved back to the Saturday before it. In a locale whose
                    // week starts on Sunday, setting MONDAY then gives the Monday six days earlier
                    // instead of the following day.
                    calendar.add(Calendar.DATE, -1);
                }
                calendar.set(Calendar.DAY_OF_WEEK, weekday);
                result = sdf.format(calendar.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * ISO 8601 DayOfWeek
     */
    public static Date setDayOfWeek(Date date, int dayOfWeek) {
        Date result = null;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SUNDAY) {
                    calendar.add(Calendar.DATE, -1);
                }
                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                result = calendar.getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 将dateText的类型时间转换为中文星期几
     *
     * @param format   dateText的类型，如:yyyy-MM-dd, MM/dd/yyyy
     */
    public static String chineseWeekdayOfText(String dateText, String format) {
        final String weekOfDays[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = new GregorianCalendar();
        DateFormat sdf = new SimpleDateFormat(format);
        final Date date;
        try {
            date = sdf.parse(dateText);
            cal.setTime(date);
        } catch (Exception e) {
            // Unparsable text returns "未知" instead of throwing.
            return "未知";
        }
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 indexes the array from
        // 星期日 at 0 to 星期六 at 6.
        int retVal = day - 1;
        return weekOfDays[retVal];
    }

    /**
     * 获取时间(long)的中文星期
     */
    public static String chineseWeekdayOfMillis(long millis) {
        final String weekOfDays[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int retVal = day - 1;
        return weekOfDays[retVal];
    }

    /**
     * 获取时间差,如两个时间相减,时间过长,超过24小时,即为1天2小时30分钟
     */
    public static String formatDuration(long endMillis, long startMillis) {
        // Example: 93,000,000 ms gives 1 day, a remainder of 6,600,000 for 1 hour, and 3,000,000
        // left for 50 minutes, so the result is "1天1小时50分钟". Zero parts are left out, and a gap
        // under a minute or a negative gap yields "".
        long diffMillis = endMillis - startMillis;
        long days = diffMillis / 86400000L;
        long hours = (diffMillis % 86400000L) / 3600000L;
        long minutes = (diffMillis % 86400000L % 3600000L) / 60000L;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.toString();
    }

    /**
     * 获取时间差,如两个时间相减,时间过长,超过24小时,即为1天2小时30分钟 精确到分钟
     */
    public static String formatDurationMinutes(long endMillis, long startMillis) {
        Date endDate = new Date(endMillis);
        Date startDate = new Date(startMillis);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        // Zeroing the seconds on both ends counts minute boundaries crossed. For example, 10:00:50
        // to 10:01:10 becomes 10:00:00 to 10:01:00, which is "1分钟" instead of "".
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        return formatDuration(endCal.getTimeInMillis(), startCal.getTimeInMillis());
    }

    public static Date startOfMonth(Date date) {
        Date result = null;
        // Returns null for a null date.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            result = calendar.getTime();
        }
        return result;
    }

    /**
     * Midnight at the start of the local day containing dateMillis; startOfDay below returns the
     * same instant as a Date.
     */
    public static long startOfDayMillis(long dateMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(dateMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static Date startOfDay(long dateMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(dateMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static long endOfDayMillis(long dateMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(dateMillis);
        // Hour 24 rolls over under the lenient calendar to midnight of the next day, so the result
        // is an exclusive upper bound exactly 24 hours after startOfDayMillis on days without a
        // clock change.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static String formatElapsedTime(long elapsedTime, long startTime) {
        long diffMillis = elapsedTime - startTime;
        // Hours are not capped at 24. For example, 90,061,000 ms gives 25 hours, a remainder of
        // 61,000 for 1 minute, and 1 second, so the result is "25:01:01".
        long hours = diffMillis / 3600000L;
        long minutes = (diffMillis % 86400000L % 3600000L) / 60000L;
        long seconds = (diffMillis % 86400000L % 3600000L % 60000L) / 1000L;
        StringBuilder sb = new StringBuilder();
        // Values under 10 are zero-padded to two digits; larger values print as they are.
        String hourStr = hours >= 10 ? String.valueOf(hours) : "0" + String.valueOf(hours);
        String minutesStr = minutes >= 10 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
        String secondsStr = seconds >= 10 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);
        sb.append(hourStr).append(":").append(minutesStr).append(":").append(secondsStr);
        return sb.toString();
    }
}
