package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * One dated attendance entry with its list of clock records; unlike its neighbours, this class
 * does not implement Serializable.
 */
public class NormalAttendanceItem {
    public String id;
    public long date;
    public List<TimeRecordItem> attendanceDatas;
}
