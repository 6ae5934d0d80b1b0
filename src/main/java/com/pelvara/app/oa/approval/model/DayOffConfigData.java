/*
 * Compensatory-leave variant of VacationData whose balance is offDay; the hint adds a second
 * figure from hour2Day when displayDayHours is set.
 */
package com.pelvara.app.oa.approval.model;

public class DayOffConfigData extends VacationData{

    private double offDay;

    @Override
    public String getVacationName() {
        return "调休假";
    }

    @Override
    public String getAvailableTimeHint() {
        return displayDayHours ?
                String.format("可用调休假%s天/%s小时", offDay, hour2Day(offDay)) :
                String.format("可用调休假%s天", offDay);
    }

    @Override
    public double getAvailableTime() {
        return offDay;
    }

}
