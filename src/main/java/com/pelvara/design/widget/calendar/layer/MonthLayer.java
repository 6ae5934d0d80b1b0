package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.lunar.LunarData;

/**
 * The days of one month in weeks from Sunday: the month's first week starts with the last days
 * of the month before, its last week ends with the first days of the next.
 */
public class MonthLayer extends DayGridLayer {

    private final int year;
    private final int month;
    private final int firstIndex;
    private final int lastIndex;

    /**
     * @param month 0 for January
     */
    public MonthLayer(int year, int month, Resources resources) {
        super(resources);
        this.year = year;
        this.month = month;
        int firstColumn = CalendarUtil.getFirstDayColumn(year, month);
        int days = CalendarUtil.getDaysInMonth(year, month);
        firstIndex = firstColumn;
        lastIndex = firstColumn + days - 1;
        int cells = (lastIndex / 7 + 1) * 7;
        LunarData lunarData = LunarData.getInstance();
        for (int i = 0; i < cells; i++) {
            // Day 0 and below roll back into the month before, days past the end into the next.
            lunarInfoList.add(lunarData.getLunarInfo(year, month, i - firstColumn + 1));
        }
    }

    /**
     * The first and the last cell of the month's own days.
     */
    public int[] getAreaIndex() {
        return new int[]{firstIndex, lastIndex};
    }

    @Override
    protected boolean isInPage(int index) {
        return index >= firstIndex && index <= lastIndex;
    }

    @Override
    public void setDefaultDay(int day) {
        setTodayIndex(firstIndex + day - 1);
    }

    @Override
    public CalendarInfo getModeInfo() {
        return new CalendarInfo(year, month, 1, CalendarMode.MONTH);
    }
}
