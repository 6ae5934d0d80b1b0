/*
 * Abstract base whose subclasses supply an available time, a name and a hint text. It keeps
 * dayHours and a display flag for subclasses to set.
 */
package com.pelvara.app.oa.approval.model;

import java.math.BigDecimal;

public abstract class VacationData {
    protected double dayHours;
    protected boolean displayDayHours;
    public abstract double getAvailableTime();
    public abstract String getVacationName();
    public abstract String getAvailableTimeHint();

    public double getDayHours() {
        return dayHours;
    }

    public boolean isDisplayDayHours() {
        return displayDayHours;
    }

    /**
     * Multiplies time by dayHours in decimal and rounds half up to two places; for example, 1.5
     * with dayHours 8 gives "12.00".
     */
    protected String hour2Day(double time){
        return BigDecimal.valueOf(time).multiply(BigDecimal.valueOf(dayHours)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
