package com.pelvara.app.oa.work.settings;

import android.content.Context;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertTimeActivity;

/**
 * Texts and codes of reminders: the label of a reminder offset, and the report kind a reminder
 * link names.
 */
public class RemindHelper {

    /**
     * The label of a reminder given as an offset in milliseconds from the start (-1 none, 0 on
     * time, -300000 five minutes before, ...); "" for an offset that is not offered.
     */
    public static String getRemindLabel(Context context, long alertTime) {
        return ScheduleAlertTimeActivity.getAlertTimeString(context, alertTime);
    }

    /**
     * The report kind named in a reminder link: "day" 1, "week" 2, "month" 3, anything else 0.
     */
    public static int getScopeTypeCode(String type) {
        if ("day".equals(type)) {
            return 1;
        } else if ("week".equals(type)) {
            return 2;
        } else if ("month".equals(type)) {
            return 3;
        }
        return 0;
    }
}
