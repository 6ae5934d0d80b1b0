/*
 * Pairs a schedule id with a millisecond value and maps it to and from Android database rows
 * through the columns schedule_id and zeroMills, so what change2ContentValues stores is what
 * builder reads back.
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ScheduleAlert {
    private String scheduleId;
    private long   zeroMills;

    public ScheduleAlert(String id, long zero) {
        scheduleId = id;
        zeroMills = zero;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }

    /**
     * The column keys here must stay identical to the ones builder reads, or a stored alert cannot
     * be restored.
     */
    public static ContentValues change2ContentValues(ScheduleAlert alert) {
        ContentValues values = new ContentValues();
        values.put("schedule_id", alert.scheduleId);
        values.put("zeroMills", alert.zeroMills);
        return values;
    }

    /**
     * Reads the cursor's current row, so the caller must move the cursor to a row first; a null or
     * closed cursor gives null instead of an alert, and callers must check for that.
     */
    public static ScheduleAlert builder(Cursor cursor) {
        ScheduleAlert alert = null;
        if (cursor != null && !cursor.isClosed()) {
            String id = cursor.getString(cursor.getColumnIndex("schedule_id"));
            long withoutTime = cursor.getLong(cursor.getColumnIndex("zeroMills"));
            alert = new ScheduleAlert(id, withoutTime);
        }
        return alert;
    }
}
