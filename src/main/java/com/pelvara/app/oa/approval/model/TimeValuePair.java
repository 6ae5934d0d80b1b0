/*
 * A time span stored as start and end millisecond values. Helpers turn its length into day or hour
 * counts, and equals and hashCode compare by value.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.io.Serializable;

public class TimeValuePair implements Serializable{

    public long start;
    public long end;

    public TimeValuePair() {
    }

    public TimeValuePair(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public TimeValuePair setStart(long start) {
        this.start = start;
        return this;
    }

    public long getEnd() {
        return end;
    }

    public TimeValuePair setEnd(long end) {
        this.end = end;
        return this;
    }

    public String calDayTimePeriod() {
        // number of 12-hour units
        double halfDays = (end - start) / 43200000d;
        // For example, a 36-hour span gives 3.0 half-days, and DateUtils.roundToHalf turns that
        // number into the returned text.
        return DateUtils.roundToHalf(halfDays);
    }

    public String calHourTimePeriod(){
        // number of 30-minute units
        double halfHours = (end - start) / 1800000d;
        // The cast truncates toward zero before formatting, so a 75-minute span (2.5 units) is
        // passed on as 2.0.
        return DateUtils.formatToHalf((double) (int) halfHours);
    }

    @Override
    public boolean equals(Object obj) {
        boolean rt = false;
        // Matching uses instanceof, so a subclass instance with the same start and end also counts
        // as equal.
        if (obj instanceof TimeValuePair) {
            TimeValuePair other = (TimeValuePair) obj;
            rt = start == other.getStart() && end == other.getEnd();
        }
        return rt;
    }

    @Override
    public int hashCode() {
        return (int) (start ^ (start >>> 32)) * 31 + (int) (end ^ (end >>> 32));
    }
}
