/*
 * Holds a work-reminder configuration: offsets before and after work kept in milliseconds, with
 * identifiers and a list of work intervals. The minute accessors convert to and from those
 * milliseconds, and -1 in either offset marks that reminder as off, which the isXxxRemind checks
 * test. build makes a shallow copy that shares the interval list, and isSettingChanged compares
 * only the two offsets.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceAlertSetting implements Serializable {
    private static final long serialVersionUID = 8148891864122210962L;
    private String access_token;
    private String company_id;
    private long before_work;
    private long after_work;
    private List<AttendanceTimeInfo> interval_list;

    /**
     * Copies field by field, so the copy and the source share one interval_list; a change to that
     * list through either object shows in both.
     */
    public static AttendanceAlertSetting build(AttendanceAlertSetting setting) {
        AttendanceAlertSetting alertSetting = new AttendanceAlertSetting();
        alertSetting.access_token = setting.access_token;
        alertSetting.company_id = setting.company_id;
        alertSetting.before_work = setting.before_work;
        alertSetting.after_work = setting.after_work;
        alertSetting.interval_list = setting.interval_list;
        return alertSetting;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getCompany_id() {
        return company_id;
    }

    public long getBefore_work() {
        return before_work;
    }

    /**
     * 提前的分钟数
     */
    public int getBefore_work_minutes() {
        // Integer division truncates, so 90000 ms reads as 1 minute, and the -1 "off" value reads
        // as 0 minutes.
        return (int) (before_work / 60 / 1000);
    }

    public void setBefore_work_minutes(int minutes) {
        // The 1000L widens the product to long, so 15 minutes becomes 900000; a value set here is
        // a multiple of 60000 and so never equals -1.
        this.before_work = minutes * 60 * 1000L;
    }

    public long getAfter_work() {
        return after_work;
    }

    /**
     * 延后的分钟数
     */
    public int getAfter_work_minutes() {
        return (int) (after_work / 60 / 1000);
    }

    public void setAfter_work_minutes(int minutes) {
        this.after_work = minutes * 60 * 1000L;
    }

    /**
     * A value of -1 appears only after closeStartWorkRemind.
     */
    public boolean isBeforeWorkRemind() {
        return before_work != -1;
    }

    public boolean isAfterWorkRemind() {
        return after_work != -1;
    }

    public void closeStartWorkRemind() {
        before_work = -1;
    }

    public void closeOffWorkRemind() {
        after_work = -1;
    }

    public List<AttendanceTimeInfo> getInterval_list() {
        return interval_list;
    }

    public static boolean isSettingChanged(AttendanceAlertSetting old, AttendanceAlertSetting newSetting) {
        // The interval list and identifiers are ignored, and a null argument throws
        // NullPointerException.
        return old.getBefore_work() != newSetting.getBefore_work() || old.getAfter_work() != newSetting.getAfter_work();
    }
}
