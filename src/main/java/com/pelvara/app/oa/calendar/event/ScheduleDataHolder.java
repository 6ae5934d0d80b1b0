/*
 * Wraps a single ScheduleData in a public, mutable field, so one object can carry a schedule and
 * later hold a different one.
 */
package com.pelvara.app.oa.calendar.event;

import com.pelvara.app.oa.calendar.model.ScheduleData;

public class ScheduleDataHolder {
    public ScheduleData schedule;

    public ScheduleDataHolder(ScheduleData schedule) {
        this.schedule = schedule;
    }
}
