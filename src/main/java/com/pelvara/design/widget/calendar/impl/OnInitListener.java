package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.CalendarView;

/**
 * Told when the calendar, once it has its size, builds its layers: before (to set the date) and
 * after (to fill the layers).
 */
public interface OnInitListener {
    void onInitBefore(CalendarView calendarView);

    void onInitFinished(CalendarView calendarView);
}
