/*
 * Renders each shift's scheduled and punched times as two rows per shift, a start row and then an
 * end row. The constructor stores the flags and calls fillData, which flattens the shift list into
 * four parallel lists indexed by adapter position. bindItem then reads all four lists at the same
 * position. The rest-day and unscheduled flags override every row, and an empty shift list still
 * yields two rows so the override text has somewhere to appear. The view holder captures the
 * layout's default message visibility and text size so each bind can undo changes made for
 * flexible-hours rows.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次时间adapter
 */
public class ArrangementAdapter extends RecyclerView.Adapter<ArrangementAdapter.ArrangementViewHolder> {

    private Activity activity;
    /**
     * When true, every row shows the rest-day text, which takes precedence over unscheduled and
     * over any shift data.
     */
    private boolean restDay;
    /**
     * Only consulted when restDay is false; every row then shows the unscheduled text.
     */
    private boolean unscheduled;
    /**
     * When false, punch cells show only whether a punch exists.
     */
    private boolean showPunchTime;
    private List<AttendanceTimeInfo> timeInfos;
    /**
     * Per position, either a start or stop timestamp string or, for a flexible shift, its
     * standard-hours value repeated for both rows.
     */
    private List<Object> timeValues = new ArrayList<>();
    private List<Object> punchValues = new ArrayList<>();
    /**
     * Day-offset labels for the scheduled times, read by the work-time cell at the same position.
     */
    private List<String> startDayLabels = new ArrayList<>();
    /**
     * Day-offset labels for the punch times, read by the punch cell at the same position.
     */
    private List<String> endDayLabels = new ArrayList<>();

    public ArrangementAdapter(Activity activity, List<AttendanceTimeInfo> timeInfos, boolean restDay, boolean unscheduled,
                              boolean showPunchTime) {
        this.activity = activity;
        this.restDay = restDay;
        this.unscheduled = unscheduled;
        this.timeInfos = timeInfos;
        this.showPunchTime = showPunchTime;
        // The lists are built once here, so changing timeInfos afterwards does not rebuild them.
        fillData(timeInfos);
    }

    @Override
    public int getItemCount() {
        // With no shifts, two placeholder rows (one start, one end) still show, filled by the
        // rest-day or unscheduled text in bindItem.
        if (this.timeInfos == null || this.timeInfos.size() <= 0) {
            return 2;
        }
        // Equals 2 × the shift count; for example, 3 shifts give 6 rows.
        return this.timeValues.size();
    }

    @Override
    public void onBindViewHolder(ArrangementViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ArrangementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public ArrangementViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.attendence_item, parent, false);
        return new ArrangementViewHolder(view);
    }

    public void bindItem(ArrangementViewHolder holder, int position) {

        // Even positions are shift starts and odd ones are shift ends; position 3 is the end of
        // the second shift.
        if (position % 2 == 0) {
            holder.titleText.setText("上班时间");
        } else {
            holder.titleText.setText("下班时间");
        }

        String timeText;

        // Defaults captured in the view holder are restored first, because a recycled view may
        // still carry the visible message and smaller text from a flexible-hours row.
        holder.messageText.setVisibility(holder.defaultMessageVisibility);
        holder.workTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultWorkTimeTextSize);

        if (this.restDay) {
            holder.workTimeText.setText("休息日");
            holder.punchTimeText.setText("--:--");
        } else if (this.unscheduled) {
            holder.workTimeText.setText("未排班");
            holder.punchTimeText.setText("--:--");
        } else {
            // With no shifts and neither override flag set, this block and the punch block are
            // skipped, and the cells keep whatever text they already had.
            if (this.timeValues != null && this.timeValues.size() > 0) {
                // A value containing "-1" means no time is set; it shows "--:--" instead of being
                // sent to date formatting.
                if (timeValues.get(position).toString().contains("-1")) {
                    holder.workTimeText.setText("--:--");
                } else if (timeValues.get(position).toString().contains("分")
                        || timeValues.get(position).toString().contains("小时")) {
                    holder.messageText.setVisibility(View.VISIBLE);
                    // This overload uses scaled pixels, whereas the reset above restores the size
                    // in raw pixels as read from the view.
                    holder.workTimeText.setTextSize(12);
                    holder.workTimeText.setText(timeValues.get(position) + "");
                } else {
                    // An empty value shows "--:--"; otherwise the timestamp is formatted and
                    // prefixed with its day label, for example "次日" when the start falls on the
                    // next day.
                    timeText = !TextUtils.isEmpty(this.timeValues.get(position).toString())
                            ? DateUtils.formatDefault(this.timeValues.get(position).toString())
                            : "--:--";
                    holder.workTimeText.setText(this.startDayLabels.get(position) + timeText);
                }

            }
            // Punch cells use the same "-1" check as the time cells and take their day label from
            // endDayLabels.
            if (this.punchValues != null && punchValues.size() > 0) {
                if (punchValues.get(position).toString().contains("-1")) {
                    holder.punchTimeText.setText("--:--");
                } else {
                    // When punch times are hidden, only the fact of punching is shown, never the
                    // time.
                    if (showPunchTime) {
                        timeText = !TextUtils.isEmpty(punchValues.get(position).toString())
                                ? DateUtils.formatDefault(this.punchValues.get(position).toString())
                                : "--:--";
                        holder.punchTimeText.setText(this.endDayLabels.get(position) + timeText);
                    } else if (TextUtils.isEmpty(punchValues.get(position).toString())) {
                        holder.punchTimeText.setText("--:--");
                    } else {
                        holder.punchTimeText.setText("已打卡");
                    }
                }
            }
        }
    }


    /**
     * Builds four lists in step, two entries per shift, so one position indexes all four lists;
     * each list holds 2 × timeInfos.size() entries.
     */
    private void fillData(List<AttendanceTimeInfo> timeInfos) {
        // Clearing first keeps the four lists in step even if fillData runs again.
        this.timeValues.clear();
        this.punchValues.clear();
        this.startDayLabels.clear();
        this.endDayLabels.clear();

        // With null or empty input all four lists stay empty, which is what lets getItemCount fall
        // back to two rows.
        if (timeInfos != null && timeInfos.size() > 0) {
            int i;
            AttendanceTimeInfo attendanceTimeInfo;
            for (i = 0; i < timeInfos.size(); i++) {
                attendanceTimeInfo = timeInfos.get(i);
                //判断是否为弹性班次
                if (attendanceTimeInfo.isElastic()) {
                    // Both rows of a flexible shift show the same standard-hours value.
                    timeValues.add(attendanceTimeInfo.hours_standard);
                    timeValues.add(attendanceTimeInfo.hours_standard);
                } else {
                    timeValues.add(attendanceTimeInfo.getStart());
                    timeValues.add(attendanceTimeInfo.getStop());
                }
            }
            // A second pass over the same shifts, so the punch and label lists line up with
            // timeValues entry for entry.
            for (i = 0; i < timeInfos.size(); i++) {
                attendanceTimeInfo = timeInfos.get(i);
                List<String> workTypes = attendanceTimeInfo.getInterval_type();
                punchValues.add(attendanceTimeInfo.getStart_punch());
                punchValues.add(attendanceTimeInfo.getStop_punch());
                // Fixed indices into interval_type: 1 and 6 label the schedule start and end, and
                // 8 and 9 label the punch start and end. Each shift's list must have at least 10
                // entries or this throws.
                startDayLabels.add(getDayLabel(workTypes.get(1)));
                startDayLabels.add(getDayLabel(workTypes.get(6)));
                endDayLabels.add(getDayLabel(workTypes.get(8)));
                endDayLabels.add(getDayLabel(workTypes.get(9)));
            }
        }
    }

    /**
     * Maps a day offset to a label: -2 and -1 are earlier days, 1 and 2 are later days. Any other
     * value, including "0", gives an empty label so no prefix is shown.
     */
    public static String getDayLabel(String day) {
        String label = "";
        // A null day throws a NullPointerException, because a switch on a String dereferences it.
        switch (day) {
            case "-1":
                label = "昨日";
                break;
            case "1":
                label = "次日";
                break;
            case "-2":
                label = "前日";
                break;
            case "2":
                label = "后日";
                break;
        }
        return label;
    }

    public static class ArrangementViewHolder extends RecyclerView.ViewHolder {
        public TextView workTimeText;
        public TextView punchTimeText;
        public TextView titleText;
        public TextView messageText;
        /**
         * Captured at creation, before any bind changes them, so bindItem can restore them when
         * the holder is reused.
         */
        final int defaultMessageVisibility;
        final float defaultWorkTimeTextSize;

        public ArrangementViewHolder(View view) {
            super(view);
            this.workTimeText = (TextView) view.findViewById(R.id.mWorkTime);
            this.punchTimeText = (TextView) view.findViewById(R.id.mWorkSignTime);
            this.titleText = (TextView) view.findViewById(R.id.lable1);
            this.messageText = (TextView) view.findViewById(R.id.mes);
            this.defaultMessageVisibility = this.messageText.getVisibility();
            this.defaultWorkTimeTextSize = this.workTimeText.getTextSize();
        }
    }
}
