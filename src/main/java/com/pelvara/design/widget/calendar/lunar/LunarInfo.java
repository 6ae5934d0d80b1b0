package com.pelvara.design.widget.calendar.lunar;

/**
 * One day of the calendar: its solar date (month 0-based, as in java.util.Calendar), its date in
 * the Chinese lunar calendar, and the text shown under the day number. A holiday set by the
 * server replaces the text and marks the day.
 */
public class LunarInfo {

    public int solarYear;
    /** 0 for January. */
    public int solarMonth;
    public int solarDay;

    public int lunarYear;
    /** 1 to 12. */
    public int lunarMonth;
    public int lunarDay;
    public boolean isLeapMonth;
    /** The solar term that falls on this day, or null. */
    public String solarTerm;

    /** The text under the day number: the solar term, the month on its first day, else the day. */
    public String showStr;
    public boolean isHoliday;
}
