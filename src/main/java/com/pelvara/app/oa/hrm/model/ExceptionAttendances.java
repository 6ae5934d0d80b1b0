package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable summary of normal days, overtime count and exception days, plus the list of
 * exception items.
 */
public class ExceptionAttendances implements Serializable {
    public int normalDays;
    public int overTimes;
    public int exceptionDays;
    public List<AttendanceExceptionItem> attendanceExceptions;
}
