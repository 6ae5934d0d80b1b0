/*
 * Lets the user pick how a repeating schedule ends: never, after a number of occurrences, or on a
 * date. onCreate decodes the incoming repeatEnd into selectedType, and the adapter shows three
 * rows built from that state. "Never" returns at once; the other two open a date picker or a count
 * list and return only when something is chosen. Every path ends in finishWith, which packs the
 * choice into one long value. The static string helpers format the same values for other screens.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description:日程重复结束方式. The choice goes back as one "repeatEnd" value, read the way
 * ScheduleData.setRepeatEnd reads it: 0 never ends, 1..MAX_REPEAT_NUMS is a number of
 * occurrences, anything larger the end time in milliseconds.
 */
public class ScheduleRepeatEndTypeActivity extends BaseActivity {
    /**
     * Used as the result code instead of RESULT_OK, so callers must compare against this value.
     */
    public static final int RESULT_REPEAT_END = 102;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * The encoded value being edited; startAt is the schedule's start time, the default date for
     * the picker.
     */
    private long repeatEnd;
    private long startAt;
    private int selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_layout);
        ButterKnife.bind(this);
        // A missing extra gives 0, which opens the screen with "never ends" selected.
        repeatEnd = getIntent().getLongExtra("repeatEnd", 0L);
        startAt = getIntent().getLongExtra("startAt", System.currentTimeMillis());
        selectedType = endTypeOf(repeatEnd);
        initToolbar2();
        setTitle("结束重复");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EndTypeAdapter());
    }

    /**
     * Decodes repeatEnd: 0 is forever, a value in 1..MAX_REPEAT_NUMS is a count, and anything
     * else, including a negative value, is treated as an end time.
     */
    private static int endTypeOf(long repeatEnd) {
        if (repeatEnd == 0) {
            return ScheduleData.REPEAT_END_TYPE_FOREVER;
        }
        return repeatEnd > 0 && repeatEnd <= ScheduleData.MAX_REPEAT_NUMS
                ? ScheduleData.REPEAT_END_TYPE_BY_NUMS : ScheduleData.REPEAT_END_TYPE_BY_TIME;
    }

    public static String getRepeatForeverString(Context context) {
        return context.getString(R.string.schedule_repeat_forever);
    }

    /**
     * The end date, for example "2024年05月31日".
     */
    public static String getRepeatEndTimeString(long repeatEndTime) {
        // A new formatter is made on each call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(repeatEndTime));
    }

    /**
     * The number of occurrences, for example "10次".
     */
    public static String getRepeatMaxNumsString(int repeatMaxNums) {
        return repeatMaxNums + "次";
    }

    /**
     * The only way a choice leaves this screen; the value goes back under the same "repeatEnd" key
     * it arrived with.
     */
    private void finishWith(long value) {
        Intent data = new Intent();
        data.putExtra("repeatEnd", value);
        setResult(RESULT_REPEAT_END, data);
        finish();
    }

    private void chooseEndDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current end date when the series already ends by time, and on
        // the schedule's start otherwise.
        calendar.setTimeInMillis(selectedType == ScheduleData.REPEAT_END_TYPE_BY_TIME ? repeatEnd : startAt);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar.set with year, month and day keeps the present clock time, and month is
                // zero-based as DatePicker supplies it. The next line adds 86,400,000 − 1 ms to
                // the start of that day, giving 23:59:59.999.
                picked.set(year, month, dayOfMonth);
                // The series runs through the whole chosen day.
                finishWith(DateUtils.startOfDay(picked.getTimeInMillis()) + 24 * 3600 * 1000L - 1);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The list offers counts 1 to MAX_REPEAT_NUMS, so the list index is the count minus one.
     */
    private void chooseMaxNums() {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= ScheduleData.MAX_REPEAT_NUMS; i++) {
            items.add(getRepeatMaxNumsString(i));
        }
        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is zero-based: picking the third item, "3次", returns 3.
                        finishWith(which + 1);
                    }
                })
                .show();
    }

    /**
     * Reuses the row holder and row layout of the frequency screen.
     */
    private class EndTypeAdapter extends RecyclerView.Adapter<ScheduleRepeatFrequencyActivity.RowHolder> {
        /**
         * Row order on screen: never, by date, by count.
         */
        private final int[] types = {ScheduleData.REPEAT_END_TYPE_FOREVER, ScheduleData.REPEAT_END_TYPE_BY_TIME, ScheduleData.REPEAT_END_TYPE_BY_NUMS};

        @Override
        public ScheduleRepeatFrequencyActivity.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleRepeatFrequencyActivity.RowHolder(getLayoutInflater().inflate(R.layout.item_schedule_remind_day, parent, false));
        }

        @Override
        public void onBindViewHolder(ScheduleRepeatFrequencyActivity.RowHolder holder, int position) {
            final int type = types[position];
            String text;
            if (type == ScheduleData.REPEAT_END_TYPE_FOREVER) {
                text = getRepeatForeverString(ScheduleRepeatEndTypeActivity.this);
            } else if (type == ScheduleData.REPEAT_END_TYPE_BY_TIME) {
                // The chosen date is shown only when the current value is an end time; otherwise
                // the row has a generic label.
                text = selectedType == type ? "截止到 " + getRepeatEndTimeString(repeatEnd) : "按日期结束";
            } else {
                // Likewise, the count is shown only when the current value decodes as a count.
                text = selectedType == type ? "重复" + getRepeatMaxNumsString((int) repeatEnd) : "按次数结束";
            }
            holder.textView.setText(text);
            // The checkbox only shows state; taps go to the row's listener.
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(selectedType == type);
            // The last row has no divider below it.
            holder.line.setVisibility(position == types.length - 1 ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // "Never" returns 0 at once. The other rows open a picker, and cancelling it
                    // leaves this screen open with nothing returned.
                    if (type == ScheduleData.REPEAT_END_TYPE_FOREVER) {
                        finishWith(0L);
                    } else if (type == ScheduleData.REPEAT_END_TYPE_BY_TIME) {
                        chooseEndDate();
                    } else {
                        chooseMaxNums();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return types.length;
        }
    }
}
