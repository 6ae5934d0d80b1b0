/*
 * Serializable record of one date with int counts for normal, exception, travel, overtime, leave
 * and outdoor.
 */
package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

public class AttendanceExceptionAll implements Serializable {
    public int normal;
    public long date;
    public int exception;
    public int travel;
    public int overTime;
    public int leave;
    public int outdoor;
}
