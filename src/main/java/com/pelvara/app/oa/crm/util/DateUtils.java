/*
 * Converts year, month, quarter, week and day selections into timestamps, and reads calendar
 * fields back out of timestamps. It also parses date-time strings and formats durations. Most
 * start-time methods fill a default-zone Calendar, which keeps the current time of day, and pass
 * it to toUtcDayMillis. That method cuts the result down to midnight GMT of the instant's local
 * date. Weeks start on Monday, and getWeekOfYear falls back to getWeekCountOfYear so that
 * late-December dates counted as week 1 report as their own year's last week. Months are 0-based
 * as in Calendar, except in getDateField.
 */
package com.pelvara.app.oa.crm.util;

import android.annotation.SuppressLint;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 获取Date对应GMT时区当天0点的时间戳
     */
    public static long toUtcDayMillis(Date date) {
        // The pattern writes a literal T00:00:00Z after the local date, and parsing that in GMT
        // drops the time of day. For example, 01:00 on the 5th in UTC+8 becomes midnight GMT on
        // the 5th.
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'");
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Stays 0 if parsing fails, so callers get the epoch instead of an exception.
        long ret = 0L;
        try {
            String utcTime = dateFormatLocal.format(date);
            ret = dateFormatGmt.parse(utcTime).getTime();
            // Logs every result at error level.
            Logger.error("Time", TimeUtils.formatDateTimeMinute(ret));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 根据第几周返回当前周的第一天
     *
     * @param year
     * @param weekOfYear
     * @return
     */
    public static long getWeekStartTime(int year, int weekOfYear) {
        Calendar c = Calendar.getInstance();
        // Monday as first day affects both the WEEK_OF_YEAR addition and the DAY_OF_WEEK move
        // below.
        c.setFirstDayOfWeek(Calendar.MONDAY);

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);

        Calendar cal = (Calendar) c.clone();
        // getTime makes the Calendar resolve the pending set calls, so the week addition starts
        // from January 1.
        cal.getTime();

        // Week 1 or lower returns January 1 itself, even when it is not a Monday. For week 3,
        // January 1 plus 14 days is January 15, which then moves back to the Monday of that week.
        if (weekOfYear > 1) {
            cal.add(Calendar.WEEK_OF_YEAR, weekOfYear - 1); // 计算的时间加上这一年的周数
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());//星期第一天
        }

        return toUtcDayMillis(cal.getTime());
    }

    /**
     * 根据月份返回当月的第一天
     *
     * @param year
     * @param month
     * @return
     */
    public static long getMonthStartTime(int year, int month) {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        // month is 0-based: 0 is January and 11 is December.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);

        return toUtcDayMillis(c.getTime());
    }

    /**
     * 根据季度返回第一天
     *
     * @param year
     * @param quarter
     * @return
     */
    public static long getQuarterStartTime(int year, int quarter) {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        int month = 0;
        // Quarters 1 to 4 start at months 0, 3, 6 and 9. Any other value falls back to January.
        switch (quarter) {
            case 1:
                month = 0;
                break;
            case 2:
                month = 3;
                break;
            case 3:
                month = 6;
                break;
            case 4:
                month = 9;
                break;
            default:
                month = 0;
                break;
        }
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);

        return toUtcDayMillis(c.getTime());
    }

    /**
     * 根据日期 返回时间戳
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static long getDayStartTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        return toUtcDayMillis(c.getTime());
    }

    /**
     * 获取某年某天
     *
     * @param year
     * @param dayOfYear
     * @return
     */
    public static long getYearDayStartTime(int year, int dayOfYear) {
        // Works entirely in a GMT calendar and zeroes the time fields itself, so it does not go
        // through toUtcDayMillis. dayOfYear 1 is January 1.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0000);

        return cal.getTimeInMillis();
    }

    /**
     * 返回某年的最大周数
     *
     * @param year 年
     * @return 某年的最大周数
     */
    public static Integer getWeekCountOfYear(int year) {
        String dateTime = year + "-12-31 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
        Date date = null;
        // 53 is returned if the December 31 string fails to parse.
        int maxWeek = 53;
        try {
            date = sdf.parse(dateTime);
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setTime(date);
            maxWeek = c.get(Calendar.WEEK_OF_YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 特殊情况单独处理
        // 12月的最后几天可能属于下一年的第一周
        // 这周的信息结果是1
        if (maxWeek == 1) {
            dateTime = year + "-12-24 00:00:00";
            try {
                date = sdf.parse(dateTime);
                Calendar c = Calendar.getInstance();
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(date);
                maxWeek = c.get(Calendar.WEEK_OF_YEAR) + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return maxWeek;
    }

    /**
     * 获取某年某月某日是该年的第几天
     *
     * @param year       年
     * @param month      月
     * @param dayOfMonth 日
     * @return 1 - 365; 闰年最大366
     */
    public static int getDayOfYearOf(int year, int month, int dayOfMonth) {
        // month is 0-based. For example, (2020, 1, 29) is February 29, which gives 60.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取当天是今年的第几天
     *
     * @param timestamp
     * @return
     */
    public static int getDayOfYear(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取一年中的第几周
     *
     * @param timestamp
     * @return
     */
    public static int getWeekOfYear(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        // The year is taken from the date itself, so a December date counted as week 1 gets the
        // week count of its own year.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        // 特殊情况单独处理
        // 12月的最后几天可能属于下一年的第一周
        // 这周的信息结果是1
        if (weekOfYear == 1 && month == Calendar.DECEMBER) {
            return getWeekCountOfYear(year);
        }
        return weekOfYear;
    }

    /**
     * 获取月份
     *
     * @param timestamp
     * @return
     */
    public static int getMonth(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    /**
     * 获取季度
     *
     * @param timestamp
     * @return
     */
    public static int getQuarter(long timestamp) {
        int month = getMonth(timestamp);
        int quarter = 1;
        // month is 0-based here. For example, 4 (May) falls in the 3 to 5 range and gives quarter
        // 2.
        if (month <= 2) {
            quarter = 1;
        } else if (month > 2 && month <= 5) {
            quarter = 2;
        } else if (month > 5 && month <= 8) {
            quarter = 3;
        } else {
            quarter = 4;
        }
        return quarter;
    }

    /**
     * 获取年份
     *
     * @param timestamp
     * @return
     */
    public static int getYear(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /*
     * 根据类型和时间戳获取相应的数据：1年，2月(1-12)，3当年第几天，4当年第几周
	 */
    public static int getDateField(int bigField, long timestamp) {
        int ret;
        // Calendar.YEAR and Calendar.MONTH are 1 and 2, so the four accepted codes are 1 to 4. Any
        // other value throws.
        if (bigField == Calendar.YEAR) {
            ret = DateUtils.getYear(timestamp);
        } else if (bigField == Calendar.MONTH) {
            // Adding one turns the 0-based Calendar month into 1 to 12.
            ret = DateUtils.getMonth(timestamp) + 1;
        } else if (bigField == 3) {
            ret = DateUtils.getDayOfYear(timestamp);
        } else if (bigField == 4) {
            ret = DateUtils.getWeekOfYear(timestamp);
        } else {
            throw new IllegalArgumentException("获取数据类型错误,field必须是年/月/日/星期");
        }
        return ret;
    }

    /**
     * 返回指定年月的最大天数
     *
     * @return
     */
    public static int getMaxDayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clearing first removes today's day of month. Otherwise setting February on the 31st
        // would roll over into March and report 31 instead of 28 or 29.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        //指定月份中的最大天数
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当天是该月的多少号
     *
     * @param timestamp
     * @return
     */
    public static int getDayOfMonth(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isFirstDayOfMonth(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH) == 1;
    }

    public static String formatDayOfYear(int year, int YearDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_YEAR, YearDay);
        // Uses the default-zone calendar with the current time of day. Only the month and day are
        // formatted, such as "03-05".
        return TimeUtils.formatTime(cal.getTimeInMillis(), "MM-dd");
    }

    public static long parseTimeMillis(String time) {
        // Parses in the device's default time zone. A string that does not match returns 0.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 将秒转为00:00
     *
     * @param totalduration 秒
     * @return String
     */
    public static String formatDuration(int totalduration) {
        // Zero or negative seconds give "00:00".
        if (totalduration <= 0)
            return "00:00";
        int min = totalduration / 60;
        // Under an hour, the result is mm:ss. For example, 125 seconds is 2 minutes with 5 left,
        // giving "02:05".
        if (min < 60) {
            // 如果时长小于60分钟
            int second = totalduration % 60;// 剩余秒数
            return padTwoDigits(min) + ":" + padTwoDigits(second);
        } else {
            int hour = min / 60;
            // 100 hours or more is capped at "99:59:59". Hour 99 itself is still formatted
            // normally.
            if (hour > 99)
                return "99:59:59";
            min = min % 60;
            // For example, 3725 seconds gives 62 minutes, which is hour 1 and minute 2, leaving
            // 3725 - 3600 - 120 = 5 seconds, so "01:02:05".
            int second = totalduration - hour * 3600 - min * 60;

            return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":"
                    + padTwoDigits(second);
        }
    }

    public static String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero. For example, 7 gives "07", while 123 and -3 stay "123"
        // and "-3".
        return (number >= 0 && number < 10) ? "0" + Integer.toString(number) : "" + number;
    }

}
