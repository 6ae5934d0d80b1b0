/*
 * Shows a row of seven tappable date cells built from a base date, and highlights the cell that
 * falls on the same day as the selected date. setDate stores the base date and rebuilds the row
 * through notifyDateSet. A tap on a cell, or a call to setSelectedDate, moves the highlight and
 * then reports the date to the DateSelectListener. The selected date starts as the moment of
 * construction, so the first build already highlights a matching cell if the row has one.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarLinearLayout extends LinearLayout {
    private Context mContext;
    private Date mDate;
    private Date mSelectedDate = new Date();
    /**
     * Dates behind the cells, in display order. The list is rebuilt on each notifyDateSet and read
     * by getFirstDay.
     */
    private List<Date> mDateList = new ArrayList<>();
    private DateSelectListener mOnSelectedDate;

    public CalendarLinearLayout(Context context) {
        this(context, null);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void setDate(Date mDate) {
        this.mDate = mDate;
        notifyDateSet();
    }

    public void notifyDateSet() {
        // Clearing both the views and the list first keeps cells and dates in step; without it
        // each call would append seven more cells.
        removeAllViews();
        mDateList.clear();
        mDateList.addAll(getDays(mDate));
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        for (Date date : mDateList) {
            // Inflating with no parent ignores the item root's XML layout params, so the params
            // built below decide the cell's size.
            View calendaritem = mLayoutInflater.inflate(R.layout.od_calender_item, null);
            LinearLayout mCalendarLinear = calendaritem.findViewById(R.id.mCalendarLinear);
            mCalendarLinear.setGravity(Gravity.CENTER);
            TextView mCalendarText = calendaritem.findViewById(R.id.mCalendarText);
            String dateFormaterStr = DateUtils.formatDate(date, DateUtils.datePattern);
            String dateDay = "";
            if (!TextUtils.isEmpty(dateFormaterStr)) {
                // Only the last dash-separated piece is shown, so a formatted value "a-b-c" shows
                // "c", and a value with no dash leaves the cell blank.
                String[] dateArray = dateFormaterStr.split("-");
                dateDay = dateArray.length > 1 ? dateArray[dateArray.length - 1] : "";
            }
            mCalendarText.setText(dateDay);
            // The tag carries the cell's Date so the shared click listener and updateUI can
            // recover it from the view itself.
            mCalendarText.setTag(date);
            mCalendarText.setOnClickListener(mOnClickListener);
            // Weight 1 on every cell gives the cells equal shares of the row.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            addView(calendaritem, layoutParams);
        }
        if (mSelectedDate != null) {
            updateUI();
        }
    }

    private List<Date> getDays(Date date) {
        List<Date> mDates = new ArrayList<>();
        // A null base date yields an empty list, so the row ends up with no cells.
        if (date != null) {
            for (int i = 0; i < 7; i++) {

                mDates.add(DateUtils.addToDate(date, 7, i));
            }
        }
        return mDates;
    }

    /**
     * The listener fires on every call, including calls made from code, not only on taps.
     */
    public void setSelectedDate(Date selectedDate) {
        this.mSelectedDate = selectedDate;
        updateUI();
        if (mOnSelectedDate != null) {
            mOnSelectedDate.onDateSelected(selectedDate);
        }
    }

    private void updateUI() {
        int count = getChildCount();
        // Both sides are reduced to the start of their day, so two dates on the same day but at
        // different times still match.
        long startOfDayMillis = DateUtils.startOfDayMillis(mSelectedDate.getTime());
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof LinearLayout) {
                // This cast needs the TextView to be the first child of each inflated item's root.
                TextView textView = (TextView) ((LinearLayout) childAt).getChildAt(0);
                textView.setSelected(false);
                if (textView.getTag() instanceof Date) {
                    textView.setSelected(DateUtils.startOfDayMillis(((Date) textView.getTag()).getTime()) == startOfDayMillis);
                }
            }
        }
    }

    public OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Date) {
                setSelectedDate((Date) v.getTag());
            }
        }
    };


    public void setOnSelectedDate(DateSelectListener onSelectedDate) {
        this.mOnSelectedDate = onSelectedDate;
    }


    /**
     * Needs an earlier setDate with a non-null date; on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    public Date getFirstDay() {
        return mDateList.get(0);
    }

    public interface DateSelectListener {
        void onDateSelected(Date selectedDate);
    }
}
