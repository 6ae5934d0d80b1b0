/*
 * Marks one calendar day as a holiday in the shared LunarData cache and, when a name is present,
 * relabels that day with it.
 */
package com.pelvara.app.oa.calendar.model;

import android.text.TextUtils;

import com.pelvara.design.widget.calendar.lunar.LunarData;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.io.Serializable;

public class ScheduleHoliday implements Serializable {

    private static final long serialVersionUID = 36580755455101058L;

    private String name;
    private int month;
    private int date;
    private int year;
    private long dateTime;

    public void fillData(){
        // The stored month is one-based while the lookup takes it zero-based, so month 10 is
        // passed as 9.
        LunarInfo info = LunarData.getInstance().getLunarInfo(year, month - 1, date);
        info.isHoliday = true;
        if (!TextUtils.isEmpty(name)){
            info.showStr = name;
        }
    }

}
