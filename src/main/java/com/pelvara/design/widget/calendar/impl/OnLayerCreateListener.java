package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told when the calendar makes a new layer for a date it was moved to; the layer is then in the
 * manager's cache under that date.
 */
public interface OnLayerCreateListener {
    void onAfterLayerCreate(CalendarInfo info);
}
