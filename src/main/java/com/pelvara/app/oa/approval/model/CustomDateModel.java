/*
 * Holds a date and time as separate calendar fields that can be edited one by one. They can be
 * turned back into epoch milliseconds in the default time zone, or formatted through DateUtils.
 * Months use the zero-based numbering of java.util.Calendar, and milliseconds are always zero, so
 * a round trip through the Long constructor and getTime drops sub-second precision.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;

/**
 * 日期
 */

public class CustomDateModel {

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    /**
     * Never set to anything but zero; getTime writes it so that the result lands on a whole
     * second.
     */
    private int mMilSecond = 0;//毫秒

    public CustomDateModel(int year, int month, int day, int hour, int minute, int second) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;

        mMilSecond = 0;
    }

    /**
     * A null time is treated as 0, the epoch, read in the default time zone; for example, 1500 ms
     * gives second 1, and getTime then returns 1000.
     */
    public CustomDateModel(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time == null ? 0 : time);

        this.mYear = calendar.get(Calendar.YEAR);
        // Stored zero-based straight from Calendar, so January is 0, and setMonth expects the same
        // numbering.
        this.mMonth = calendar.get(Calendar.MONTH);
        this.mDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.mHour = calendar.get(Calendar.HOUR_OF_DAY);
        this.mMinute = calendar.get(Calendar.MINUTE);
        this.mSecond = calendar.get(Calendar.SECOND);

        mMilSecond = 0;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public void setHour(int hour) {
        this.mHour = hour;
    }

    public void setMinute(int minute) {
        this.mMinute = minute;
    }

    public void setSecond(int second) {
        this.mSecond = second;
    }

    public long getTime() {
        // Calendar is lenient by default, so out-of-range fields roll over; for example, month 12
        // becomes January of the next year.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, mYear);
        c.set(Calendar.MONTH, mMonth);
        c.set(Calendar.DAY_OF_MONTH, mDay);
        c.set(Calendar.HOUR_OF_DAY, mHour);
        c.set(Calendar.MINUTE, mMinute);
        c.set(Calendar.SECOND, mSecond);
        c.set(Calendar.MILLISECOND, mMilSecond);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        // Plain concatenation without zero padding, and the month is printed as stored, which is
        // zero-based.
        return mYear + "-" + mMonth + "-" + mDay + " " +
                mHour + ":" + mMinute + ":" + mSecond;
    }

    public String getDate(String type) {
        long date = getTime();
        String format;
        // The type must not be null, because a switch on a null String throws
        // NullPointerException; "time" and any unknown type both use the default format.
        switch (type) {
            case "time":
                format = DateUtils.formatDefault(String.valueOf(date));
                break;
            case "datetime":
                format = DateUtils.formatFullDateTime(String.valueOf(date));
                break;
            case "date":
                format = DateUtils.formatDateIso(String.valueOf(date));
                break;
            default:
                format = DateUtils.formatDefault(String.valueOf(date));
                break;
        }
        return format;
    }

    /**
     * Uses the same mapping as the instance method, but formats a given millisecond value instead
     * of the stored fields.
     */
    public static String getDate(long date, String type) {
        String format;
        switch (type) {
            case "time":
                format = DateUtils.formatDefault(String.valueOf(date));
                break;
            case "datetime":
                format = DateUtils.formatFullDateTime(String.valueOf(date));
                break;
            case "date":
                format = DateUtils.formatDateIso(String.valueOf(date));
                break;
            default:
                format = DateUtils.formatDefault(String.valueOf(date));
                break;
        }
        return format;
    }
}
