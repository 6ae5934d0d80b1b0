package com.pelvara.design.widget.calendar.common;

/**
 * How the calendar shows its dates: twelve months of a year, the days of a month, or one week.
 */
public enum CalendarMode {
    YEAR,
    MONTH,
    WEEK
}
