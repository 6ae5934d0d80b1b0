/*
 * Groups image items under a heading for a time bucket. setGroupTime picks the heading and the
 * half-open range [startTime, endTime) for a given time, inRange tests later items against that
 * range, and addItem collects them. setGroupTime must run before inRange: both bounds start at 0,
 * so nothing matches until then. getAllList returns null until the first addItem.
 */
package com.pelvara.app.oa.chat.model;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.chat.util.ChatTimeUtil;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgItemGroup {
    private String headName;
    private long startTime;
    private long endTime;

    private List<ImgItem> list;

    public String getHeadName() {
        return headName;
    }

    public boolean inRange(ImgItem itemTime){
        return (itemTime.time< endTime && itemTime.time>=startTime);
    }

    /**
     * Buckets are relative to now: this week (no upper bound), the rest of this month when the
     * month began before this week, otherwise back to the start of last month, and past that the
     * calendar month of time itself. Example: if this week began on day 10 and the month on day 1,
     * a time on day 5 gets "这个月" with the range [day 1, day 10).
     */
    public void setGroupTime(long time){
        long thisWeekStart = ChatTimeUtil.weekStart(System.currentTimeMillis());
        if(thisWeekStart <= time){
            headName = "本周";
            startTime = thisWeekStart;
            endTime = Long.MAX_VALUE;
        }else{
            long thisMonthStart = ChatTimeUtil.monthStart(System.currentTimeMillis());
            // The month start of the instant just before this month begins is the start of the
            // previous month.
            long lastMonthStart = ChatTimeUtil.monthStart(thisMonthStart-1);
            if( thisMonthStart<thisWeekStart && thisMonthStart<time ){
                headName = "这个月";
                startTime = thisMonthStart;
                endTime = thisWeekStart;
            }else if( thisMonthStart>=thisWeekStart && lastMonthStart<time){
                headName = DateUtils.formatYearMonth(""+time);
                startTime = lastMonthStart;
                endTime = thisWeekStart;
            }else{
                headName = DateUtils.formatYearMonth(""+time);
                startTime = ChatTimeUtil.monthStart(time);
                endTime = ChatTimeUtil.monthEnd(time);
            }
        }
    }

    public void addItem(@NonNull ImgItem item){
        if(list == null){
            list = new ArrayList<>();
        }
        list.add(item);
    }

    /**
     * Clears the selection on every collected item. It does nothing before the first addItem.
     */
    public void resetAll(){
        if(list != null){
            for(ImgItem ml: list){
                ml.isSelected = false;
            }
        }
    }

    @NonNull
    public List<ImgItem> getAllList(){
        return list;
    }
}
