/*
 * Holds one unchangeable calendar date and its display mode, with equality and hashing over all
 * four fields, so equal dates in the same mode match as map keys.
 */
package com.pelvara.design.widget.calendar.common;

/**
 * A date of the calendar (month 0-based, as in java.util.Calendar) and the mode it is shown in.
 */
public class CalendarInfo {

    private final int year;
    private final int month;
    private final int day;
    private final CalendarMode mode;

    public CalendarInfo(int year, int month, int day, CalendarMode mode) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.mode = mode;
    }

    public int getYear() {
        return year;
    }

    /**
     * 0 for January.
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public CalendarMode getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarInfo)) {
            return false;
        }
        CalendarInfo other = (CalendarInfo) o;
        // Comparing mode with == is exact for enum constants, and two null modes count as equal.
        return year == other.year && month == other.month && day == other.day && mode == other.mode;
    }

    @Override
    public int hashCode() {
        // A null mode adds 0, so this stays consistent with equals.
        return ((year * 31 + month) * 31 + day) * 31 + (mode == null ? 0 : mode.hashCode());
    }

    @Override
    public String toString() {
        // Month is printed 1-based: year 7, month 0, day 5 in MONTH gives "7-1-5 MONTH".
        return year + "-" + (month + 1) + "-" + day + " " + mode;
    }
}
