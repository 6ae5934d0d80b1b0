package com.pelvara.design.widget.calendar.common;

/**
 * The accent colour of the calendar: the selected day, today, the marks of days with items.
 */
public class CalendarColor {

    public static int PRIMARY_COLOR = 0xFF3E8CF7;

    public static void setCalendarPrimaryColor(int color) {
        PRIMARY_COLOR = color;
    }
}
