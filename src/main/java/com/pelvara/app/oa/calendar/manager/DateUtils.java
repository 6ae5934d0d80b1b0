/*
 * Calendar helpers for the calendar screens and alarms. Except for startOfDayGmt8, every method
 * uses the device's default time zone through Calendar.getInstance(). The add methods shift
 * timestamps by days, months, years or chosen weekdays. The recurrence helpers depend on
 * dayOfWeekIndex numbering Monday as 1 and Sunday as 7. The format methods build Chinese date
 * labels, and the remaining methods round, compare and bucket times within a local day.
 */
package com.pelvara.app.oa.calendar.manager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtils {

    public static long addDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the next listed weekday strictly after start, keeping start's time of day; the days
     * list holds ordered indices from dayOfWeekIndex. For days [1,3,5] and a Wednesday (3), left =
     * 5 - 3 = 2, giving Friday. If start's weekday is not in the list, or the list is empty, left
     * stays 0 and start comes back unchanged.
     */
    public static long addWeeksOnDays(int weeks, long start, List<Integer> days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        int today = dayOfWeekIndex(start);
        int left = 0;
        for (int i = 0; i < days.size(); i++) {
            if (today == days.get(i)) {
                // Wrap-around case: from the last listed weekday to the first one, plus weeks - 1
                // extra weeks. For days [1,3,5], a Friday and weeks = 2: 7 - 5 + 1 = 3, plus 7,
                // gives 10 days, which is Monday of the week after next.
                if (i == days.size() - 1) {
                    left = 7 - days.get(i);
                    left = left + days.get(0);
                    int weekPlus = weeks - 1;
                    left += weekPlus * 7;
                } else {
                    left = days.get(i + 1).intValue() - days.get(i);
                }
                break;
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, left);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the first listed weekday on or after day, so a day that is itself listed comes back
     * unchanged. For days [2,4] and a Friday (5), no entry is >= 5, so the wrap gives 7 - 5 + 2 =
     * 4 days later, a Tuesday when weeks = 1. An empty list reaches days.get(0) and throws
     * IndexOutOfBoundsException.
     */
    public static long addWeeksOnDaysFrom(int weeks, long day, List<Integer> days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        int today = dayOfWeekIndex(day);
        int left = -1;
        for (int i = 0; i < days.size(); i++) {
            if (today <= days.get(i)) {
                left = days.get(i) - today;
                break;
            }
        }
        if (left == -1) {
            left = 7 - today;
            left += days.get(0);
            int weekPlus = weeks - 1;
            left += weekPlus * 7;
        }
        calendar.add(Calendar.DAY_OF_YEAR, left);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar.add clamps the day of month, so Jan 31 plus one month lands on the last day of
     * February.
     */
    public static long addMonths(long time, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, month);
        return calendar.getTimeInMillis();
    }

    /**
     * As with addMonths, Feb 29 plus one year is clamped to Feb 28.
     */
    public static long addYears(long time, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        calendar.add(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight in the device time zone; AlarmScheduler relies on this value to key alerts by
     * day.
     */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight in a fixed UTC+8 zone whatever the device setting; it matches startOfDay only when
     * the device zone is also UTC+8.
     */
    public static long startOfDayGmt8(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatDateTime(long time, boolean day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added for display.
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);

        // Only appended when day is true; otherwise the label is just year, month, day and weekday
        // name.
        String t = com.pelvara.lib.sdk.utils.DateUtils.formatDefault(String.valueOf(time));
        String str = year + "年" + month + "月" + date + "日" + " " + weekdayName(c.get(Calendar.DAY_OF_WEEK));
        if (day) {
            str = str + " " + t;
        }
        return str;
    }

    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(new Date(time));
    }

    public static String formatMonthDayWeekday(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String weekday = weekdayName(c.get(Calendar.DAY_OF_WEEK));
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(new Date(time)) + " " + weekday;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK values, not dayOfWeekIndex values; anything outside
     * SUNDAY..SATURDAY returns an empty string.
     */
    public static String weekdayName(int weekday) {
        String weekdayName = "";
        if (Calendar.MONDAY == weekday) {
            weekdayName = "星期一";
        } else if (Calendar.TUESDAY == weekday) {
            weekdayName = "星期二";
        } else if (Calendar.WEDNESDAY == weekday) {
            weekdayName = "星期三";
        } else if (Calendar.THURSDAY == weekday) {
            weekdayName = "星期四";
        } else if (Calendar.FRIDAY == weekday) {
            weekdayName = "星期五";
        } else if (Calendar.SATURDAY == weekday) {
            weekdayName = "星期六";
        } else if (Calendar.SUNDAY == weekday) {
            weekdayName = "星期日";
        }
        return weekdayName;
    }

    // Monday = 1 ... Sunday = 7
    public static int dayOfWeekIndex(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time);
        int weekday = c1.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1, so Sunday moves to 7, and MONDAY (2) through SATURDAY (7)
        // shift down to 1 through 6.
        if (weekday == 1) {
            weekday += 6;
        } else {
            weekday--;
        }
        return weekday;
    }

    public static int[] toYmdArray(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        // Unlike formatDateTime, the month stays 0-based here, so January is 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new int[]{year, month, day};
    }

    public static long roundUpToFiveMinutes(long time) {
        return roundUpMinutes(time, 5);
    }

    /**
     * Rounds up to the next multiple of minutes and always zeroes the seconds and milliseconds.
     * With a step of 5, minute 7 falls in (5,10] and becomes 10; 10:05:30 becomes 10:05:00; minute
     * 0 is left as it is.
     */
    public static long roundUpMinutes(long time, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int i = 0;
        while (i <= 60 - minutes) {
            if (minute == 0) {
                break;
            }
            if (minute > i && minute <= i + minutes) {
                minute = i + minutes;
                // Minute 58 with a step of 5 rounds to 60, so it becomes minute 0 of the next
                // hour. From hour 23 this sets HOUR_OF_DAY to 24, which the default lenient
                // Calendar rolls over to midnight of the next day.
                if (minute >= 60) {
                    minute -= 60;
                    hour += 1;
                }
                break;
            }
            i += minutes;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        boolean result = false;
        // Order matters: the result is true only when time2 is strictly later than time1, no more
        // than 24 hours apart, and on the same day of the year. Equal times, or arguments passed
        // in reverse order, give false.
        if (time2 > time1 && time2 - time1 <= 86400000L) {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(time1);
            int day1 = c1.get(Calendar.DAY_OF_YEAR);

            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(time2);
            int day2 = c2.get(Calendar.DAY_OF_YEAR);

            result = (day1 == day2);
        }
        return result;
    }

    public static boolean isDaytime(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time);
        int hour = c1.get(Calendar.HOUR_OF_DAY);
        // True from 06:00 through 21:59 local time.
        return hour >= 6 && hour <= 21;
    }

    public static int fiveMinuteSlot(long time) {
        // 300000 ms is five minutes, so 10:07 (607 minutes after midnight) is slot 607 / 5 = 121;
        // slots run from 0 to 287 on a 24-hour day.
        return elapsedUnits(time, 300000L);
    }

    public static int elapsedUnits(long time, long unit) {
        // Integer division truncates, so the result counts only whole units elapsed since local
        // midnight.
        return (int) ((time - startOfDay(time)) / unit);
    }
}
