/*
 * Serializable reminder settings for a task. They record who to remind and a list of reminder
 * times, each either a fixed moment or an offset before the deadline, with helpers that build,
 * compare and label those times.
 */
package com.pelvara.app.oa.projects.model;

import android.app.Activity;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务提醒：提醒时间列表和提醒对象（负责人、创建人、可见范围）
 */
public class TaskRemindModel implements Serializable {

    private static final long serialVersionUID = 1L;

    //截止前若干分钟、小时、天
    public static final int TYPE_MINUTE = 4;
    public static final int TYPE_HOUR = 5;
    public static final int TYPE_DAY = 6;
    //指定时间
    public static final int TYPE_TIME = 7;

    public long id;
    public boolean remindPrincipal;
    public boolean remindCreator;
    public boolean remindScope;
    public ArrayList<TaskRemindTime> reminds;

    public static class TaskRemindTime implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * type is one of the TYPE_ constants; ahead is the count of minutes, hours or days for
         * types 4 to 6, and remindTime is used only for TYPE_TIME.
         */
        public int type;
        public int ahead;
        public long remindTime;

        public boolean sameAs(TaskRemindTime other) {
            // Equal only when all three fields match; null gives false.
            return other != null && type == other.type && ahead == other.ahead && remindTime == other.remindTime;
        }
    }

    public static TaskRemindTime buildModel(long remindTime) {
        TaskRemindTime time = new TaskRemindTime();
        time.type = TYPE_TIME;
        time.remindTime = remindTime;
        return time;
    }

    public static TaskRemindTime buildModel(int type, int ahead) {
        TaskRemindTime time = new TaskRemindTime();
        time.type = type;
        time.ahead = ahead;
        return time;
    }

    public static String getStrByType(int type) {
        switch (type) {
            case TYPE_MINUTE:
                return "分钟";
            case TYPE_HOUR:
                return "小时";
            case TYPE_DAY:
                return "天";
            default:
                return "";
        }
    }

    /**
     * Unrecognized text, including null, maps to TYPE_TIME.
     */
    public static int getTypeByStr(String str) {
        if ("分钟".equals(str)) {
            return TYPE_MINUTE;
        } else if ("小时".equals(str)) {
            return TYPE_HOUR;
        } else if ("天".equals(str)) {
            return TYPE_DAY;
        }
        return TYPE_TIME;
    }

    public static String getTextByType(Activity activity, TaskRemindTime remind) {
        if (remind == null) {
            return "";
        }
        if (remind.type == TYPE_TIME) {
            return DateUtils.formatDateTimeMinute(remind.remindTime);
        }
        // For example, ahead 30 with TYPE_MINUTE gives 截止前30分钟; a type other than 4 to 7 gets no
        // unit suffix.
        return "截止前" + remind.ahead + getStrByType(remind.type);
    }
}
