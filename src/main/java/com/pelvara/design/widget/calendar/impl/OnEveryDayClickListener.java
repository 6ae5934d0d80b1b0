package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told when the user taps a day of the calendar.
 */
public interface OnEveryDayClickListener {
    void onEveryDayClick(CalendarInfo info);
}
