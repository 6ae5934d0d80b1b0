/*
 * Edits the interval of a repeating schedule and, for weekly ones, its weekdays. onCreate reads
 * type, interval, the start's weekday and the saved weekdays from the intent. The adapter's rows
 * change repeatFrequency and days in place and redraw the list, and onBackPressed sends both back.
 * The static getRepeatFrequencyString formats a saved rule with the same unit and weekday tables,
 * so list labels and summaries match. Weekdays are stored as "#"-joined numbers, which parseDays
 * and joinDays convert.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Description:日程重复间隔 (every N days, weeks, months or years; for weekly schedules also the
 * weekdays). The choice goes back under "repeatFrequency" and "repeatFrequencyDetail" with
 * RESULT_REPEAT_FREQUENCY when the screen is left.
 */
public class ScheduleRepeatFrequencyActivity extends BaseActivity {
    /**
     * Result code the caller must match; it is set only in onBackPressed.
     */
    public static final int RESULT_REPEAT_FREQUENCY = 101;
    /**
     * Intervals offered: every 1 to MAX_FREQUENCY units of the repeat type.
     */
    private static final int MAX_FREQUENCY = 12;
    /**
     * Indexed directly by repeatType; index 0 is empty.
     */
    private static final String[] UNITS = {"", "天", "周", "个月", "年"};
    /**
     * Short weekday names by dayOfWeekIndex (Monday = 1 ... Sunday = 7).
     */
    private static final String[] WEEKDAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * repeatFrequency holds the chosen interval; startDay is the start's weekday and is never
     * removed from days.
     */
    private int repeatType;
    private int repeatFrequency;
    private int startDay;
    /**
     * A TreeSet keeps the weekdays ascending and free of duplicates, so joinDays writes them in
     * order.
     */
    private Set<Integer> days = new TreeSet<>();
    private RowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_layout);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        repeatType = intent.getIntExtra("repeatType", ScheduleData.REPEAT_TYPE_DAY);
        // A missing, zero or negative interval becomes 1.
        repeatFrequency = Math.max(1, intent.getIntExtra("repeatFrequency", 1));
        startDay = DateUtils.dayOfWeekIndex(intent.getLongExtra("startAt", System.currentTimeMillis()));
        // A null or empty detail adds no days; only the start day added next remains.
        days.addAll(parseDays(intent.getStringExtra("repeatFrequencyDetail")));
        // The weekday of the start always belongs to a weekly series.
        days.add(startDay);
        initToolbar2();
        setTitle("重复间隔");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RowAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("repeatFrequency", repeatFrequency);
        // For a weekly rule with Monday and Wednesday checked, the detail is "1#3"; for any other
        // type it is only the start's weekday.
        data.putExtra("repeatFrequencyDetail", repeatType == ScheduleData.REPEAT_TYPE_WEEK ? joinDays(days) : String.valueOf(startDay));
        setResult(RESULT_REPEAT_FREQUENCY, data);
        super.onBackPressed();
    }

    /**
     * Text of a repeat rule, for example "每天", "每2周 周一、周三" or "每3个月". An unknown type gives
     * an empty string.
     */
    public static String getRepeatFrequencyString(int repeatType, int repeatFrequency, String repeatFrequencyDetail) {
        // Keeps repeatType within the range that is used to index UNITS.
        if (repeatType < ScheduleData.REPEAT_TYPE_DAY || repeatType > ScheduleData.REPEAT_TYPE_YEAR) {
            return "";
        }
        // A weekly rule with interval 2 starts as "每2周".
        String text = intervalText(repeatType, repeatFrequency);
        if (repeatType == ScheduleData.REPEAT_TYPE_WEEK) {
            StringBuilder names = new StringBuilder();
            // Days come back sorted, and numbers outside 1..7 are skipped: "3#1#9" gives "周一、周三".
            for (int day : parseDays(repeatFrequencyDetail)) {
                if (day >= 1 && day <= 7) {
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    names.append(WEEKDAYS[day]);
                }
            }
            // With no valid weekday, the text is the interval alone, with no trailing space.
            if (names.length() > 0) {
                text += " " + names;
            }
        }
        return text;
    }

    /**
     * An interval of 0 or less is shown like 1, so the text matches the stored minimum of 1.
     */
    private static String intervalText(int repeatType, int frequency) {
        String unit = UNITS[repeatType];
        // "每个月" reads wrong, so a single month is "每月".
        if (frequency <= 1) {
            return repeatType == ScheduleData.REPEAT_TYPE_MONTH ? "每月" : "每" + unit;
        }
        return "每" + frequency + unit;
    }

    /**
     * Splits on "#" and skips empty pieces: "1##3#" gives {1, 3}, and repeated numbers collapse
     * into one.
     */
    private static Set<Integer> parseDays(String detail) {
        Set<Integer> set = new TreeSet<>();
        if (!TextUtils.isEmpty(detail)) {
            for (String s : detail.split("#")) {
                if (!TextUtils.isEmpty(s)) {
                    set.add(StringUtils.toInt(s));
                }
            }
        }
        return set;
    }

    /**
     * Ascending order comes from the TreeSet; an empty set gives "".
     */
    private static String joinDays(Set<Integer> set) {
        StringBuilder builder = new StringBuilder();
        for (Integer day : set) {
            if (builder.length() > 0) {
                builder.append("#");
            }
            builder.append(day);
        }
        return builder.toString();
    }

    /**
     * Rows 0..MAX_FREQUENCY-1 are the intervals (single choice); for a weekly schedule seven
     * weekday rows follow (several may be checked, the start's weekday stays checked).
     */
    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(getLayoutInflater().inflate(R.layout.item_schedule_remind_day, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, final int position) {
            TextView textView = holder.textView;
            CheckBox checkBox = holder.checkBox;
            checkBox.setClickable(false);
            // For a weekly rule the first MAX_FREQUENCY rows are intervals: position 0 is 1 and
            // position 11 is 12.
            if (position < MAX_FREQUENCY) {
                final int frequency = position + 1;
                textView.setText(intervalText(repeatType, frequency));
                checkBox.setChecked(frequency == repeatFrequency);
                holder.itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Only one interval is stored, so redrawing the whole list unchecks the
                        // previous row.
                        repeatFrequency = frequency;
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Weekday rows follow the intervals: position 12 is Monday (1) and position 18 is
                // Sunday (7).
                final int day = position - MAX_FREQUENCY + 1;
                textView.setText(WEEKDAYS[day]);
                checkBox.setChecked(days.contains(day));
                holder.itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Taps on the start's weekday do nothing, so that day cannot be unchecked.
                        if (day != startDay) {
                            if (days.contains(day)) {
                                // day is boxed to an Integer, so remove drops that weekday value.
                                days.remove(day);
                            } else {
                                days.add(day);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            // Which row is last depends on whether weekday rows are shown, so the count is checked
            // here.
            holder.line.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Twelve rows for most types, nineteen for weekly.
            return MAX_FREQUENCY + (repeatType == ScheduleData.REPEAT_TYPE_WEEK ? 7 : 0);
        }
    }

    /**
     * Also used by ScheduleRepeatEndTypeActivity; it finds the text, checkbox and divider in the
     * item_schedule_remind_day row layout.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final CheckBox checkBox;
        final View line;

        RowHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.content);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_day_btn);
            line = itemView.findViewById(R.id.dividerLine);
        }
    }
}
