/*
 * One attendance work interval: start and stop times, the windows in which start and stop punches
 * count, the recorded punch times and a rest period, plus an interval type list and two string
 * fields. All times are longs with no unit fixed here; the window checks only need every value in
 * the same unit. isElastic reads time_info_type, and equalsTo compares only start and stop.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤的上班时间段信息
 */
public class AttendanceTimeInfo implements Serializable{
    private static final long serialVersionUID = 5580260662171139273L;
    private long start;
    private long stop;
    private long start_begin;
    private long start_end;
    private long stop_begin;
    private long stop_end;
    private long start_punch;
    private long stop_punch;
    private long rest_start;
    private long rest_end;
    private List<String> interval_type;
    public String hours_standard;
    public String time_info_type;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStop() {
        return stop;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }

    public long getStart_begin() {
        return start_begin;
    }

    public void setStart_begin(long start_begin) {
        this.start_begin = start_begin;
    }

    public long getStart_end() {
        return start_end;
    }

    public void setStart_end(long start_end) {
        this.start_end = start_end;
    }

    public long getStop_begin() {
        return stop_begin;
    }

    public void setStop_begin(long stop_begin) {
        this.stop_begin = stop_begin;
    }

    public long getStop_end() {
        return stop_end;
    }

    public void setStop_end(long stop_end) {
        this.stop_end = stop_end;
    }

    public long getStart_punch() {
        return start_punch;
    }

    public void setStart_punch(long start_punch) {
        this.start_punch = start_punch;
    }

    public long getStop_punch() {
        return stop_punch;
    }

    public void setStop_punch(long stop_punch) {
        this.stop_punch = stop_punch;
    }

    public long getRest_start() {
        return rest_start;
    }

    public void setRest_start(long rest_start) {
        this.rest_start = rest_start;
    }

    public long getRest_end() {
        return rest_end;
    }

    public void setRest_end(long rest_end) {
        this.rest_end = rest_end;
    }

    public List<String> getInterval_type() {
        return interval_type;
    }

    public void setInterval_type(List<String> interval_type) {
        this.interval_type = interval_type;
    }

    /**
     * Both ends are inclusive. With start_begin 100 and start_end 200, the values 100 and 200 pass
     * and 201 fails; if start_begin is greater than start_end, no time passes.
     */
    public boolean isInStartWorkPunchTime(long time) {
        return time >= start_begin && time <= start_end;
    }

    /**
     * Uses the same inclusive rule as the start check, applied to the stop window.
     */
    public boolean isInStopWorkPunchTime(long time) {
        return time >= stop_begin && time <= stop_end;
    }

    public boolean isElastic(){
        // This is a substring test, so "1", "10" and "21" all count as elastic; a null
        // time_info_type throws NullPointerException.
        return time_info_type.contains("1");
    }

    /**
     * The punch windows, punches, rest period and types are ignored. This method does not override
     * equals, so collections still compare instances by identity.
     */
    public boolean equalsTo(AttendanceTimeInfo other) {
        return start == other.getStart() && stop == other.getStop();
    }
}
