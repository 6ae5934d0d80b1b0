/*
 * One clock record: clock time and target time point, their difference, and int codes for start or
 * end clock type, complaint and status.
 */
package com.pelvara.app.oa.hrm.model;

public class TimeRecordItem {
    /**
     * Values for clockType; the int fields start at 0, which is neither.
     */
    public static final int CLOCK_TYPE_START = 1;
    public static final int CLOCK_TYPE_END = 2;

    public long clockTime;
    public long timePoint;
    public int diffTime;
    public int clockType;
    public String statistics;
    public String exception;
    public int complainType;
    public int clockStatus;
}
