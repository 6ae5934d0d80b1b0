/*
 * Fills a seven-cell grid with the lunar data of the week holding a given date, starting from
 * CalendarUtil's week start, and picks today's cell by day of month.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.lunar.LunarData;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

/**
 * The seven days of one week, Sunday first.
 */
public class WeekLayer extends DayGridLayer {

    private final int[] start;

    /**
     * The week that holds the given day (month 0-based).
     */
    public WeekLayer(int year, int month, int day, Resources resources) {
        super(resources);
        start = CalendarUtil.getWeekStart(year, month, day);
        LunarData lunarData = LunarData.getInstance();
        for (int i = 0; i < 7; i++) {
            // start[2] + i may run past the month's end; getLunarInfo rolls such days into the
            // next month.
            lunarInfoList.add(lunarData.getLunarInfo(start[0], start[1], start[2] + i));
        }
    }

    @Override
    public void setDefaultDay(int day) {
        for (int i = 0; i < lunarInfoList.size(); i++) {
            LunarInfo info = lunarInfoList.get(i);
            // Seven days in a row never repeat a day number, so at most one cell matches; with
            // none, today's index stays unchanged.
            if (info.solarDay == day) {
                setTodayIndex(i);
                return;
            }
        }
    }

    @Override
    public CalendarInfo getModeInfo() {
        // The week's first day, not the day given to the constructor.
        return new CalendarInfo(start[0], start[1], start[2], CalendarMode.WEEK);
    }
}
