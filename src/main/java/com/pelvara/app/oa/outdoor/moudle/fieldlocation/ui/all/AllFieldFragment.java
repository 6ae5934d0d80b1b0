/*
 * Builds the day-picking header of the all-traces screen and hosts the trace list as a child
 * fragment under child_container. The header and the list never call each other: the calendar's
 * selection listener updates the month label and posts the chosen day on the default EventBus. The
 * arrow buttons move the strip by whole weeks through moveWeek, which sets both the shown week and
 * the selected day on the calendar. The child list is added only on a fresh start.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.date.FieldDateEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.CalendarLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * 全部轨迹: a week strip to pick the day, above the list of that day's traces of everyone the user
 * manages. Picking a day posts a FieldDateEvent, which the list answers by loading that day.
 */
public class AllFieldFragment extends BaseFragment {

    private CalendarLinearLayout mCalendarLinear;
    private TextView mMonthTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_all_field_fragment, container, false);
        mMonthTV = (TextView) view.findViewById(R.id.mDateTV);
        mCalendarLinear = (CalendarLinearLayout) view.findViewById(R.id.mCalendarLinear);
        // The label follows the picked day, not the week's first day, so a week spanning two
        // months shows the month of the day actually chosen.
        mCalendarLinear.setOnSelectedDate(new CalendarLinearLayout.DateSelectListener() {
            @Override
            public void onDateSelected(Date selectedDate) {
                mMonthTV.setText(DateUtils.formatDate(selectedDate, DateUtils.chineseYearMonthPattern));
                EventBus.getDefault().post(new FieldDateEvent(selectedDate));
            }
        });
        view.findViewById(R.id.mLeftDateImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveWeek(-7);
            }
        });
        view.findViewById(R.id.mRightDateImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveWeek(7);
            }
        });

        // The strip starts at the Monday of the current week, while the label and the first list
        // use today itself; on a Wednesday, for example, the strip starts two days before the day
        // being listed.
        Date today = new Date();
        mCalendarLinear.setDate(DateUtils.getWeekMonday(today));
        mMonthTV.setText(DateUtils.formatDate(today, DateUtils.chineseYearMonthPattern));
        // After recreation the child fragment manager restores the existing AllFieldChildFragment,
        // and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_container, AllFieldChildFragment.newInstance(0, today.getTime()))
                    .commit();
        }
        return view;
    }

    /**
     * Shows the week days away and picks its first day.
     */
    private void moveWeek(int days) {
        // Shifts from the first day shown, not from the selected day, so the new week always
        // starts on the same weekday as the old one; a first day of Monday the 13th with -7 gives
        // Monday the 6th.
        Date first = DateUtils.addToDate(mCalendarLinear.getFirstDay(), Calendar.DAY_OF_YEAR, days);
        mCalendarLinear.setDate(first);
        mCalendarLinear.setSelectedDate(first);
    }
}
