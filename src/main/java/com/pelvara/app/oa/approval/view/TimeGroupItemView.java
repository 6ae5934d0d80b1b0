/*
 * Shows and edits one leave period as a start time, an end time and a computed total, inside a
 * layout inflated into this FrameLayout. Times are held in epoch milliseconds and snapped to
 * half-day points when the type is "day" and to half-hour points otherwise. Tapping either time
 * opens one TimePickerDialog, whose confirm handler writes the chosen endpoint, pushes the other
 * one if the order breaks, recomputes the total and tells the listener. getData hands out the
 * times with the item's index, and read-only mode drops the click handlers.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.leave.VacationConfig;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.Calendar;

public class TimeGroupItemView extends FrameLayout implements View.OnClickListener {

    private long mStartTime;
    private long mEndTime;
    /**
     * Holds the opposite endpoint's value from before the first automatic push in the current
     * dialog session; zero means none yet, and dismissing the dialog resets it.
     */
    private long mLinkageTime;
    /**
     * Set by onClick before the dialog opens and read by the dialog's confirm handler to decide
     * which endpoint the picked time replaces.
     */
    private boolean isStartTime;
    private TextView mTitleView;
    private TextView mTotalTimeView;
    private TextView mTimeUnitView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private View mStartLayout;
    private View mEndLayout;
    private TextView mStartTitleView;
    private TextView mEndTitleView;
    private View mDeleteView;
    private View mTopLayerView;

    private TimePickerDialog mDialog;
    private LayoutInflater mInflater;
    private Context mContext;
    private TimeGroupListener mListener;
    /**
     * getData returns null when this is negative.
     */
    private int mIndex;
    /**
     * "day" selects half-day mode; any other value, null included, selects half-hour mode.
     */
    private String mType;
    private String mStartLabel;
    private String mEndLable;
    /**
     * Read by initView, so constructors must assign it before calling initView; only the read-only
     * constructor changes the default.
     */
    private boolean mIsEdit = true;
    private VacationConfig config;


    final static private int FLAG_STATR = 0;
    final static private int FLAG_END = 1;


    public interface TimeGroupListener {
        public void onItemDelete(TimeSlot data);

        public void onTimeChanged();
    }


    /**
     * Layout-inflation constructor: type and labels stay null, so the view runs in half-hour mode
     * with index 0, no listener and both times zero until a field is tapped.
     */
    public TimeGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartTime = 0;
        mEndTime = 0;
        mLinkageTime = 0;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public TimeGroupItemView(Context context, TimeGroupListener listener,
                             String type, String startLabel, String endLable, int index) {
        super(context);
        mStartTime = 0;
        mEndTime = 0;
        mLinkageTime = 0;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        mIndex = index;
        mStartLabel = startLabel;
        mEndLable = endLable;
        mListener = listener;
        initView();
        // Default range: in day mode start and end are the same rounded time, a zero-length range;
        // otherwise end is 1,800,000 ms (half an hour) after start, e.g. now 10:17 gives 10:00 to
        // 10:30.
        if ("day".equals(mType)) {
            setData(new TimeValuePair(currentTime(), currentTime()));
        } else {
            setData(new TimeValuePair(currentTime(), currentTime() + 3600
                    * 1000 / 2));
        }
    }

    /**
     * checkLength returns false until a config is set.
     */
    public void setVacationConfig(VacationConfig config) {
        this.config = config;
    }

    public TimeGroupItemView(Context context, TimeValuePair pair,
                             TimeGroupListener listener, String type, String startLabel,
                             String endLable, int index, boolean isEdit) {
        super(context);
        mStartTime = 0;
        mEndTime = 0;
        mLinkageTime = 0;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        mIndex = index;
        mStartLabel = startLabel;
        mEndLable = endLable;
        mListener = listener;
        mIsEdit = isEdit;
        initView();
        setData(pair);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses an open picker so it does not outlive the window this view is leaving.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.starttime_layout) {
            isStartTime = true;
            onTimeDialogClick(true);
        } else if (v.getId() == R.id.endtime_layout) {
            isStartTime = false;
            onTimeDialogClick(false);
        } else if (v.getId() == R.id.delete) {
            onDeleteClick();
        }
    }

    public TimeSlot getData() {
        // The TimeSlot holds the start and end millis as they are at call time.
        return mIndex >= 0 ? new TimeSlot(mIndex, new TimeValuePair(
                mStartTime, mEndTime)) : null;
    }

    public double getTotalTime() {
        // Parses the displayed total rather than recomputing it, so it matches what the user sees;
        // empty text gives 0.
        String timeStr = mTotalTimeView.getText().toString();
        return !TextUtils.isEmpty(timeStr) ? StringUtils
                .toDouble(timeStr) : 0d;
    }

    public void setDeleteViewVisiable(boolean visiable) {
        // INVISIBLE rather than GONE keeps the delete button's space in the layout.
        if (mDeleteView != null) {
            mDeleteView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // 检查请假的时长是否满足请假要求
    public boolean checkLength() {
        // False when no config is set; otherwise defers to the config, passing end before start.
        return config != null && config.isExceedDuration(mEndTime, mStartTime);
    }

    private void initView() {
        mTopLayerView = mInflater.inflate(R.layout.timegroup_item_top_layout,
                null);
        mTitleView = (TextView) mTopLayerView.findViewById(R.id.title);
        mTimeUnitView = (TextView) mTopLayerView.findViewById(R.id.time_unit);

        mTotalTimeView = (TextView) mTopLayerView
                .findViewById(R.id.total_time);
        mStartLayout = mTopLayerView.findViewById(R.id.starttime_layout);
        mEndLayout = mTopLayerView.findViewById(R.id.endtime_layout);
        mStartTimeView = (TextView) mTopLayerView
                .findViewById(R.id.start_time);
        mEndTimeView = (TextView) mTopLayerView.findViewById(R.id.end_time);
        mStartTitleView = (TextView) mTopLayerView.findViewById(R.id.start_title);
        mEndTitleView = (TextView) mTopLayerView.findViewById(R.id.end_title);
        mDeleteView = mTopLayerView.findViewById(R.id.delete);
        if (!mIsEdit) {
            mStartTimeView.setCompoundDrawables(null, null, null, null);
            mEndTimeView.setCompoundDrawables(null, null, null, null);
        }
        mTitleView.setText(R.string.vacatetime);
        if (mStartLabel != null) {
            mStartTitleView.setText(mStartLabel);
            mStartTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mStartLabel));
        }
        if (mEndLable != null) {
            mEndTitleView.setText(mEndLable);
            mEndTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mEndLable));
        }
        // Clicks are wired only in edit mode, so onClick never runs for a read-only item.
        if (mIsEdit) {
            mDeleteView.setOnClickListener(this);
            mStartLayout.setOnClickListener(this);
            mEndLayout.setOnClickListener(this);
        } else {
            // Read-only times can be selected and copied instead.
            mEndTimeView.setTextIsSelectable(true);
            mStartTimeView.setTextIsSelectable(true);
            mDeleteView.setVisibility(View.INVISIBLE);
        }

        addView(mTopLayerView);
    }

    private void setData(TimeValuePair pair) {
        if (pair != null) {
            // End is rounded up and start rounded down; e.g. in half-hour mode 9:10 to 9:40
            // becomes 9:00 to 10:00. calTime(false) updates the display without notifying the
            // listener.
            mEndTime = formatTimeValue(pair.getEnd(), FLAG_END);
            mStartTime = formatTimeValue(pair.getStart(), FLAG_STATR);
            mStartTimeView.setText(long2Time(mStartTime));
            mEndTimeView.setText(long2Time(mEndTime));
            calTime(false);
        }
    }

    private void createDialog(CustomDateModel customDateModel) {
        // picker display flags
        int flag = "day".equals(mType) ? 71 : 31;
        // The dialog is built once per session and cleared on dismiss, so the next tap rebuilds it
        // with that tap's initial time; the model's month is one less than the picker's, undone by
        // month - 1 below, and minutes move in 30-minute steps.
        if (mDialog == null) {
            mDialog = new TimePickerDialog.Builder(mContext).addFlags(flag)
                    .setYear(customDateModel.getYear())
                    .setMonth(customDateModel.getMonth() + 1)
                    .setDay(customDateModel.getDay())
                    .setHour(customDateModel.getHour())
                    .setMinute(customDateModel.getMinute())
                    .setSecond(customDateModel.getSecond())
                    .setMinuteStep(30)
                    .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int week) {
                            CustomDateModel customDate = new CustomDateModel(year,
                                    month - 1, day, hour, minute, second);

                            if (isStartTime) {
                                mStartTime = customDate.getTime();
                                mStartTimeView.setText(long2Time(mStartTime));
                                // Keeps start before end by moving end: in day mode a later start
                                // pushes end 12 hours on (start 12:00 over an earlier end gives
                                // end 0:00 next day), while an equal start is left as a
                                // zero-length range; in hour mode an equal or later start pushes
                                // end one hour on, e.g. start 15:00 over end 14:30 gives 16:00.
                                if (mStartTime >= mEndTime) {
                                    if ("day".equals(mType)) {
                                        if (mStartTime != mEndTime) {
                                            // Only the first push per session is recorded; later
                                            // pushes keep the stored value.
                                            mLinkageTime = mLinkageTime == 0 ? mEndTime
                                                    : mLinkageTime;
                                            mEndTime = mStartTime
                                                    + 12 * 3600 * 1000;
                                        }
                                    } else {
                                        mLinkageTime = mLinkageTime == 0 ? mEndTime
                                                : mLinkageTime;
                                        mEndTime = mStartTime + 60 * 60 * 1000;
                                    }
                                    mEndTimeView.setText(long2Time(mEndTime));
                                }

                            } else {
                                mEndTime = customDate.getTime();
                                mEndTimeView.setText(long2Time(mEndTime));
                                // Mirror of the start case: an earlier end pulls start back 12
                                // hours in day mode (an equal one is left alone), and an earlier
                                // or equal end pulls it back one hour in hour mode.
                                if (mEndTime <= mStartTime) {
                                    if ("day".equals(mType)) {
                                        if (mStartTime != mEndTime) {
                                            mLinkageTime = mLinkageTime == 0 ? mStartTime
                                                    : mLinkageTime;
                                            mStartTime = mEndTime
                                                    - 12 * 3600 * 1000;
                                        }
                                    } else {
                                        mLinkageTime = mLinkageTime == 0 ? mStartTime
                                                : mLinkageTime;
                                        mStartTime = mEndTime - 60 * 60 * 1000;
                                    }
                                    mStartTimeView.setText(long2Time(mStartTime));
                                }
                            }

                            // Recomputes the total and notifies the listener after every confirmed
                            // pick.
                            calTime(true);

                        }
                    }).build();
        }
        // Attached on every open, a reused dialog included; dismissal clears the push record and
        // the dialog so the next open starts fresh.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mLinkageTime = 0;
                mDialog = null;
            }
        });
    }

    /**
     * An empty field is seeded before the picker opens: start with the rounded current time, end
     * with the start time if one is shown, else the rounded current time; only seeding end
     * recomputes the total and notifies. The picker then opens on the field's value.
     */
    private void onTimeDialogClick(boolean isStartTime) {
        String start_time_text = mStartTimeView.getText().toString();
        String end_time_text = mEndTimeView.getText().toString();
        long currentTime = currentTime();
        if (isStartTime) {
            if (TextUtils.isEmpty(start_time_text)) {
                createDialog(new CustomDateModel(currentTime));
                mStartTimeView.setText(long2Time(currentTime));
                mStartTime = currentTime;
            } else {
                createDialog(new CustomDateModel(mStartTime));
            }

        } else {
            if (TextUtils.isEmpty(end_time_text)) {
                if (!TextUtils.isEmpty(start_time_text)) {
                    createDialog(new CustomDateModel(mStartTime));
                    mEndTimeView.setText(long2Time(mStartTime));
                    mEndTime = mStartTime;
                } else {
                    createDialog(new CustomDateModel(currentTime));
                    mEndTimeView.setText(long2Time(currentTime));
                    mEndTime = currentTime;
                }
                calTime(true);
            } else {
                createDialog(new CustomDateModel(mEndTime));
            }
        }
        // Avoids a second show when the dialog is already on screen.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void onDeleteClick() {
        if (mListener != null) {
            // Passes null when the index is negative.
            mListener.onItemDelete(getData());
        }
    }

    private void calTime(boolean isNotify) {
        if ("day".equals(mType)) {
            mTotalTimeView.setText(calDayTimePeriod(mStartTime, mEndTime));
            mTimeUnitView.setText(R.string.day_unit);
        } else {
            mTotalTimeView.setText(calHourTimePeriod(mStartTime, mEndTime));
            mTimeUnitView.setText(R.string.hour_unit);
        }
        if (mListener != null && isNotify) {
            mListener.onTimeChanged();
        }

    }

    private String calDayTimePeriod(long startTime, long endTime) {
        // Counts 12-hour blocks as a fraction, e.g. 0:00 to 12:00 gives 1.0 and a 36-hour span
        // 3.0, before DateUtils.roundToHalf formats it.
        double hour_interval = (double) (endTime - startTime)
                / (3600 * 1000 * 12);
        return DateUtils.roundToHalf(hour_interval);
    }

    private String calHourTimePeriod(long startTime, long endTime) {
        // Counts whole 30-minute blocks, the int cast dropping any remainder: 90 minutes gives 3
        // and 45 minutes gives 1.
        int hour_interval = (int) ((endTime - startTime) / (30 * 60 * 1000.0));
        return DateUtils.formatToHalf(hour_interval);
    }

    private String long2Time(long time) {
        // The millis are passed as a decimal string; day mode uses the date-with-period format.
        return "day".equals(mType) ? DateUtils
                .formatDateWithPeriod(String.valueOf(time))
                : DateUtils.formatFullDateTime(String.valueOf(time));
    }

    private long currentTime() {
        // Rounded as a start time, so 10:47 becomes 10:30 in half-hour mode and 0:00 in day mode.
        long currentTime = System.currentTimeMillis();
        return formatTimeValue(currentTime, FLAG_STATR);
    }

    /**
     * Equality and hash use only the index, so two slots with the same index but different times
     * are equal.
     */
    public static class TimeSlot {

        public int index;
        public TimeValuePair timeValue;

        public TimeSlot(int index, TimeValuePair timeValue) {
            this.index = index;
            this.timeValue = timeValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            TimeSlot timeSlot = (TimeSlot) o;

            if (index != timeSlot.index)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return index;
        }

        /**
         * Computes from the stored TimeValuePair, not from any view; "day" picks the day period,
         * anything else the hour period.
         */
        public double getTotalTimeFor(String vacationType) {
            return "day".equals(vacationType) ? StringUtils.toDouble(timeValue
                    .calDayTimePeriod()) : StringUtils.toDouble(timeValue
                    .calHourTimePeriod());
        }
    }

    /**
     * 根据hour和minute来预处理时间、用于非整点的四舍五入
     *
     * @param flag FLAG_STATR FLAG_END
     */
    private long formatTimeValue(long time, int flag) {
        // In day mode both flags snap to 0:00 or 12:00 of the same day. In hour mode a start drops
        // to :00 or :30, and an end rises: minute 0 stays, 1-30 become :30, 31-59 move to the next
        // hour's :00, rolling the date if needed. E.g. 9:31:20 gives start 9:30:00 and end
        // 10:00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if ("day".equals(mType)) {
            //对于半天来说，只有两个时间点需要判断
            if (hour >= 12) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            calendar.set(Calendar.MINUTE, 0);

        } else {
            if (flag == FLAG_STATR) {
                if (minute >= 0 && minute < 30) {
                    calendar.set(Calendar.MINUTE, 0);
                } else {
                    calendar.set(Calendar.MINUTE, 30);
                }
            } else if (FLAG_END == flag) {
                if (minute == 0) {
                    calendar.set(Calendar.MINUTE, 0);
                } else if (minute > 0 && minute <= 30) {
                    calendar.set(Calendar.MINUTE, 30);
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    calendar.set(Calendar.MINUTE, 0);
                }
            }

        }
        // Seconds and milliseconds are always cleared, so an end of 9:00:45 has minute 0 and
        // becomes 9:00:00, not 9:30.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
