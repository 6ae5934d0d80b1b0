/*
 * Annual-leave kind of VacationData: its available amount and hint text come from annualDay and
 * overdraftDay, and overdraft plus the inherited displayDayHours choose the hint's layout.
 */
package com.pelvara.app.oa.approval.model;

public class AnnualDayConfigData extends VacationData {
    private double annualDay = -1;     //年假总天数
    private boolean overdraft;          //是否可以透支
    private double overdraftDay = 0;     //透支天数

    @Override
    public String getVacationName() {
        return "年假";
    }

    @Override
    public double getAvailableTime() {
        // The default -1 marks the total as unset and yields 0 even if overdraftDay is set;
        // otherwise overdraft is added, e.g. 5 + 1.5 = 6.5.
        return annualDay < 0 ? 0 : annualDay + overdraftDay;
    }

    @Override
    public String getAvailableTimeHint() {
        String availableTimeInfo = overdraft ?
                (displayDayHours ? String.format("可用年假%s天/%s小时 可透支%s天/%s小时（%s小时=1天）", annualDay, hour2Day(annualDay), overdraftDay, hour2Day(overdraftDay), dayHours)
                        : String.format("可用年假%s天 可透支%s天", annualDay, overdraftDay))
                : String.format("可用年假%s天" + (displayDayHours ? "/%s小时" : "") + (displayDayHours ? "（%s小时=1天）" : ""), annualDay, displayDayHours ? hour2Day(annualDay) : "", displayDayHours ? dayHours : "");
        return availableTimeInfo;
    }

}
