/*
 * Shows a date-and-time picker built from scroll wheels for year, month, day, hour and minute,
 * with an optional morning/afternoon wheel. Each wheel stores only an index, and the selected
 * instant is rebuilt from all the indices whenever one of them changes. The year index is an
 * offset from the current year minus pre_year, and the minute index selects a label in the minutes
 * array. updateDays is the single recompute point. It resizes the day wheel to the selected
 * month's length, clamps the day, and reports the result to the OnDateTimeChangeListener as a
 * string of epoch milliseconds. initView must run after pre_year, late_year and the minute-step
 * flags are set, because it builds the year range and the minute labels from them.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.design.widget.wheel.adapters.NumericWheelAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyDateAndTimePicker extends LinearLayout {

    /**
     * True while the hour or minute wheel is being scrolled, so changes during a fling are ignored
     * and only the scroll-finished event recomputes.
     */
    private boolean timeScrolled = false;

    /**
     * 年，月，日，小时，分钟
     */
    protected AbstractWheel year;
    private AbstractWheel month, day, hours, mins;

    private AbstractWheel monthSuffix, yearSuffix, daySuffix;

    /**
     * 上下午
     */
    private AbstractWheel half_day;
    /**
     * Index 0 maps to 00:00 and index 1 maps to 12:00 in calTimeWithHalfDay.
     */
    private static final String[] HALF_DAY_ITEMS = {"上午","下午"};
    
    /**
     * Minute labels shown on the mins wheel; a wheel index is turned back into minutes by parsing
     * the label at that index.
     */
    private String[] minutes;

    /**
     * Read in initView to choose the minute labels, so setting it after initView does not rebuild
     * the minutes wheel.
     */
    private boolean isQuaters = false;
    private boolean isHalfHour = false;

    // 最小年最大年的值
    private int max_year = 0;
    /**
     * Years before and after the current year on the year wheel; with the defaults the wheel holds
     * 150 + 1 + 150 = 301 years, and index pre_year is the current year.
     */
    private int pre_year = 150;
    private int late_year = 150;

    /**
     * Receives the selected instant as epoch milliseconds formatted as a decimal string.
     */
    public interface OnDateTimeChangeListener {
        void onDateTimeChanged(String timestamp);
    }

    private OnDateTimeChangeListener mOnDateTimeChangeListener;

    private Context mContext;

    public MyDateAndTimePicker(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyDateAndTimePicker);

        // Attributes are read by index 0 and 1 of the MyDateAndTimePicker styleable; both are read
        // before initView because initView builds the minute labels from them.
        isQuaters = typedArray.getBoolean(0, false);
        isHalfHour = typedArray.getBoolean(1, false);
        typedArray.recycle();
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs, int pre_year, int late_year) {
        super(context, attrs);
        this.mContext = context;
        // The range must be set before initView, which computes max_year and the year adapter from
        // it.
        setPreAndLate(pre_year, late_year);
        initView();
    }

    /**
     * A time of 0 means now. The year position is pre_year plus the distance from the year at
     * initView; for example, with pre_year and late_year at 150 and a target two years ahead, diff
     * is 148 and the position is 150 + 150 - 148 = 152.
     */
    public void setDateTime(long time) {
        Calendar c = Calendar.getInstance();
        if (time != 0) {
            c.setTimeInMillis(time);
        }

        month.setCurrentItem(c.get(Calendar.MONTH));
        int cur_year = c.get(Calendar.YEAR);

        //计算滚轮所在位置的
        int diff = max_year - cur_year;
        int position = pre_year + late_year - diff;
        year.setCurrentItem(position);
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        hours.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        // Minutes are rounded up to a listed label, so 07 selects "10".
        mins.setCurrentItem(getCurCustomerIndex(c.get(Calendar.MINUTE)));
        if (half_day!=null) {
            // Hours before noon select the first half-day item; later hours select the second.
            if (c.get(Calendar.HOUR_OF_DAY) < 12) {
                half_day.setCurrentItem(0);
            } else {
                half_day.setCurrentItem(1);
            }
        }
        
        // Recompute last so the day wheel is resized for the new month and the listener receives
        // the normalised time.
        updateDays(year, month, day, hours, mins, half_day);
    }

    public OnDateTimeChangeListener getOnDateTimeChangeListener() {
        return mOnDateTimeChangeListener;
    }

    public void setOnDateTimeChangeListener(OnDateTimeChangeListener mOnDateTimeChangeListener) {
        this.mOnDateTimeChangeListener = mOnDateTimeChangeListener;
    }

    public void hideMints() {
        mins.setVisibility(GONE);
    }

    public void hideHours() {
        hours.setVisibility(GONE);
    }

    public void hideYear() {
        year.setVisibility(GONE);
        yearSuffix.setVisibility(GONE);
    }

    public void hideMonth() {
        month.setVisibility(GONE);
        monthSuffix.setVisibility(GONE);
    }

    public void hideDay() {
        day.setVisibility(GONE);
        daySuffix.setVisibility(GONE);
    }
    
    /**
     * A visible half-day wheel makes updateDays take the half-day path, which fixes the time at
     * 00:00 or 12:00.
     */
    public void showHalfDay() {
        half_day.setVisibility(VISIBLE);
        isHalfHour = true;
    }

    public void setQuaters(boolean quaters) {
        isQuaters = quaters;
    }

    public void setPreAndLate(int pre_year, int late_year) {
        this.pre_year = pre_year;
        this.late_year = late_year;
    }

    public void initView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The inflated layout is added to this view before findViewById, so the wheel lookups
        // search the inflated tree.
        View rootView = inflater.inflate(R.layout.date_time_layout, null);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Calendar calendar = Calendar.getInstance();

        month = (AbstractWheel) findViewById(R.id.month);
        monthSuffix = (AbstractWheel) findViewById(R.id.month_suffix);

        year = (AbstractWheel) findViewById(R.id.year);
        yearSuffix = (AbstractWheel) findViewById(R.id.year_suffix);

        day = (AbstractWheel) findViewById(R.id.day);
        daySuffix = (AbstractWheel) findViewById(R.id.day_suffix);

        //上下午
        half_day = (AbstractWheel) findViewById(R.id.half_day);
        MinuteAdapter tempMinuteAdapter= new MinuteAdapter(mContext, HALF_DAY_ITEMS, 0);
        half_day.setViewAdapter(tempMinuteAdapter);
        half_day.setCyclic(false);

        int curHours = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinuts = calendar.get(Calendar.MINUTE);

        hours = (AbstractWheel) findViewById(R.id.hour);
        HourAdapter hourAdapter;
        // The hours wheel runs from 0 to 23, so its index equals HOUR_OF_DAY.
        hourAdapter = new HourAdapter(mContext, 0, 23, curHours);

        hours.setViewAdapter(hourAdapter);

        //分钟
        if (isQuaters) {
            minutes = new String[]{"00", "15", "30", "45"};
        } else if (isHalfHour){
            minutes = new String[]{"00", "30"};
        } else {
            minutes = new String[]{"00", "05", "10", "15", "20", "25", "30", "35",
                    "40", "45", "50", "55"};
        }
        mins = (AbstractWheel) findViewById(R.id.mins);
        MinuteAdapter minuteAdapter = new MinuteAdapter(mContext, minutes, 0);
        mins.setViewAdapter(minuteAdapter);
        mins.setCyclic(true);

        hours.setCurrentItem(curHours);

        // The minutes array must exist before this call, because the index is found by comparing
        // against its labels.
        int index = getCurCustomerIndex(curMinuts);
        mins.setCurrentItem(index);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Skipped during a scroll of hours or mins; onScrollingFinished does the single
                // recompute.
                if (!timeScrolled) {
                    updateDays(year, month, day, hours, mins, half_day);
                }
            }
        };

        hours.addChangingListener(listener);
        mins.addChangingListener(listener);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A tap animates the wheel to the tapped item, and the resulting change then
                // triggers the listeners above.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                timeScrolled = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                timeScrolled = false;
                updateDays(year, month, day, hours, mins, half_day);
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        final OnWheelChangedListener changedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Month, year and day changes always recompute, so the day wheel follows the month
                // length immediately.
                updateDays(year, month, day, hours, mins, half_day);
            }
        };

        int curMonth = calendar.get(Calendar.MONTH);

        String months[] = new String[] {"一", "二", "三", "四", "五", "六", "七",
                "八", "九", "十", "十一", "十二"
        };
        MonthAdapter monthAdapter = new MonthAdapter(mContext, months, curMonth);

        month.setViewAdapter(monthAdapter);
        // Calendar.MONTH is already zero-based, so it is used directly as the wheel index
        // here.
        month.setCurrentItem(curMonth);
        month.addChangingListener(changedListener);

        String sufMonths[] = new String[] {"月"};
        SuffixAdapter sufMonthAdapter = new SuffixAdapter(mContext, sufMonths);
        sufMonthAdapter.setTextSize(18);
        monthSuffix.setViewAdapter(sufMonthAdapter);
        monthSuffix.setCurrentItem(0);

        int curYear = calendar.get(Calendar.YEAR);

        // max_year is kept so setDateTime can turn a year into a wheel position later.
        max_year = curYear + late_year;

        NumberRangeAdapter yearAdapter = new NumberRangeAdapter(mContext,
                curYear - pre_year, max_year, getYearIndex(curYear, pre_year, max_year));
        year.setViewAdapter(yearAdapter);
        year.setCurrentItem(getYearIndex(curYear, pre_year, max_year));
        year.addChangingListener(changedListener);

        String sufYears[] = new String[] {"年"};
        SuffixAdapter yearsAdapter = new SuffixAdapter(mContext, sufYears);
        yearsAdapter.setTextSize(18);

        yearSuffix.setViewAdapter(yearsAdapter);
        yearSuffix.setCurrentItem(0);

        // Gives the day wheel its first adapter; without it the day wheel would have no adapter
        // when its current item is set on the next line.
        updateDays(year, month, day);

        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(year, month, day, hours, mins, half_day);
            }
        });
        
        //上下午  改变监听
        half_day.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(year, month, day, hours, mins, half_day);
            }
        });

        String sufDays[] = new String[] {"日"};
        SuffixAdapter daysAdapter = new SuffixAdapter(mContext, sufDays);
        daysAdapter.setTextSize(18);

        daySuffix.setViewAdapter(daysAdapter);
        daySuffix.setCurrentItem(0);
        
        // Runs once more with all wheels configured so the initial value goes through the same
        // path as later changes.
        updateDays(year, month, day, hours, mins, half_day);

    }

    /**
     * Single-item wheel that shows a fixed unit label next to a value wheel.
     */
    private class SuffixAdapter extends ArrayWheelAdapter {
        public SuffixAdapter(Context context, Object items[]) {
            super(context, items);
        }

        @Override
        protected void configureTextView(TextView textview) {
            super.configureTextView(textview);
            textview.setTypeface(Typeface.SANS_SERIF);
            textview.setPadding(0, 10, 0, 10);
        }

    }

    /**
     * The third argument is the last year of the range (max_year at the call sites). The method
     * builds the year labels from curYear - pre_year to that year and returns the position of
     * curYear, which is pre_year when curYear lies in the range.
     */
    private int getYearIndex(int curYear, int pre_year, int late_year) {
        int startYear = curYear - pre_year;
        List<String> yeas = new ArrayList<>();
        for (int i = 0; i < late_year - (curYear - pre_year) + 1; i++) {
            yeas.add(String.valueOf(startYear + i));
        }
        int index = yeas.indexOf(String.valueOf(curYear));
        return index;
    }

    /**
     * 获得当前时间分钟所在的滚轮位置
     */
    private int getCurCustomerIndex(int curMinuts) {
        // In half-hour mode, minute 0 maps to "00" and any other minute maps to "30". Otherwise
        // the method picks the label with the smallest non-negative difference, rounding up, so 07
        // gives "10" and 45 gives "45". When no label is at or above the minute, for example 57
        // with five-minute steps, it returns -1.
        int cur = -1;
        int index = -1;
        if (isHalfHour) {
            index = (curMinuts != 0 ? 1 : 0);
        } else {
            for(int i =0; i < minutes.length; i++){
                int go = StringUtils.toInt(minutes[i])-curMinuts;
                if(go >= 0){
                    if(index==-1){
                        index = i;
                        cur = go;
                    }
                    if(go < cur){
                        cur = go;
                        index = i;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Resizes the day wheel for the selected year and month and clamps the day, without reading
     * the time wheels. The year is the current year minus pre_year plus the wheel index, matching
     * how initView built the range.
     */
    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumberRangeAdapter adapter = new NumberRangeAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.setViewAdapter(adapter);
        int temp = Math.min(maxDays, day.getCurrentItem() + 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
        day.setCurrentItem(temp - 1, true);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * The wheel arguments only choose the branch through half_day's visibility; the helpers read
     * the fields directly.
     */
    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day, AbstractWheel hours, AbstractWheel mins, AbstractWheel half_day) {
        if (this.half_day != null && half_day.getVisibility() == View.VISIBLE) {
            calTimeWithHalfDay();
        } else {
            calTimeWithoutHalfDay();
        }
    }

    /**
     * 不使用上下午
     */
    private void calTimeWithoutHalfDay() {
        // Builds the instant from the current year offset by the year index, the month index and a
        // clamped day, then takes the hour and minute from their wheels with seconds zeroed.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Rolling day 1 back by one wraps within the same month to its last day, giving the month
        // length; for example, February 2024 gives 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);

        // This clamps a day past the month end; for example, index 30 (the 31st) in a 29-day month
        // gives min(29, 31) = 29, which is index 28.
        int temp = Math.min(maxDays, day.getCurrentItem() + 1);

        NumberRangeAdapter adapter = new NumberRangeAdapter(mContext, 1, maxDays, day.getCurrentItem() - 1);
        day.setViewAdapter(adapter);
        day.setCurrentItem(temp - 1, true);

        calendar.set(Calendar.DAY_OF_MONTH, temp);

        calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());

        int index = mins.getCurrentItem();
        // Minutes come from the label rather than the index, so index 3 means 15 in five-minute
        // mode and 45 in quarter mode.
        calendar.set(Calendar.MINUTE, StringUtils.toInt(minutes[index]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * 使用上下午
     */
    private void calTimeWithHalfDay() {
        // Same date computation as calTimeWithoutHalfDay, but the hour and minute wheels are
        // ignored and the time is set from the half-day choice alone.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);

        NumberRangeAdapter adapter = new NumberRangeAdapter(mContext, 1, maxDays, day.getCurrentItem() - 1);
        day.setViewAdapter(adapter);
        int temp = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(temp - 1, true);

        calendar.set(Calendar.DAY_OF_MONTH, temp);
        
        if (half_day.getCurrentItem() == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
        }
        
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String
                    .valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * 只显示年月日
     */
    public void isShowYMD(boolean isShowYMD) {
        // Year and month suffixes become INVISIBLE and keep their space, while the day suffix and
        // the time wheels become GONE. Passing false changes nothing.
        if (isShowYMD) {
            yearSuffix.setVisibility(INVISIBLE);
            monthSuffix.setVisibility(INVISIBLE);
            daySuffix.setVisibility(GONE);
            hours.setVisibility(GONE);
            mins.setVisibility(GONE);
            half_day.setVisibility(GONE);

        }
    }

    private class MonthAdapter extends ArrayWheelAdapter<String> {
        int selectedIndex;
        int currentPosition;

        public MonthAdapter(Context context, String[] items, int i) {
            super(context, items);
            selectedIndex = i;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView textview) {
            super.configureTextView(textview);
            textview.setTypeface(Typeface.SANS_SERIF);
            textview.setPadding(0, 10, 0, 10);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the last index the wheel asked to render before delegating to the base
            // adapter; the same pattern is repeated in the three adapters below.
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    protected class NumberRangeAdapter extends NumericWheelAdapter {
        int selectedIndex;
        int currentPosition;

        public NumberRangeAdapter(Context context, int minValue, int maxValue, int i) {
            super(context, minValue, maxValue);
            selectedIndex = i;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView textview) {
            super.configureTextView(textview);
            textview.setTypeface(Typeface.SANS_SERIF);
            textview.setPadding(0, 10, 0, 10);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    private class HourAdapter extends NumericWheelAdapter {
        int selectedIndex;
        int currentPosition;

        public HourAdapter(Context context, int minValue, int maxValue, int i) {
            super(context, minValue, maxValue);
            selectedIndex = i;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView textview) {
            super.configureTextView(textview);
            textview.setTypeface(Typeface.SANS_SERIF);
            textview.setPadding(0, 10, 0, 10);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    private class MinuteAdapter extends ArrayWheelAdapter<String> {
        int selectedIndex;
        int currentPosition;

        public MinuteAdapter(Context context, String[] items, int i) {
            super(context, items);
            selectedIndex = i;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView textview) {
            super.configureTextView(textview);
            textview.setTypeface(Typeface.SANS_SERIF);
            textview.setPadding(0, 10, 0, 10);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
