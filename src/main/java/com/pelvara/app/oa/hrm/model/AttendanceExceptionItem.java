package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

/**
 * Serializable record of one attendance exception: id, clock and time-point values, a date string,
 * and complaint type and status strings.
 */
public class AttendanceExceptionItem implements Serializable {
    public long id;
    public long clockTime;
    public long timePoint;
    public String attendanceDate;
    public String exception;
    public String complainType;
    public String complainStatus;
}
