/*
 * Lets the user choose how long before a schedule to be reminded, and returns the choice. onCreate
 * reads the current value and the schedule type from the intent. initOptions builds a static
 * ordered map from millisecond offsets to labels, and two lists in the same order. The adapter
 * shows one row per option and checks the one equal to the current value. Tapping a row stores
 * that value and returns it via returnResult. getAlertTimeString uses the same static tables to
 * label a saved value.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScheduleAlertTimeActivity extends BaseActivity {
    public static final int RESULT_ALERT_TIME = 103;
    /**
     * Static, so the option tables are shared by every instance and by getAlertTimeString, and
     * each initOptions call replaces them.
     */
    private static Map<Long, String> alertTimeLabels;//提醒时间选项
    private static ArrayList<Long> alertTimeValues;//提醒时间值
    private static ArrayList<String> alertTimeTexts;//提醒时间文字描述
    private static int alertType = 0;//提醒类型 根据不同的日程类型读取不同的提醒时间
    public static int ALERT_OUTDOOR_PLAN_TYPE = 1;//外出计划
    public static String TYPE_KEY = "alert_type";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ScheduleAlertTimeAdapter adapter;
    private long selectedTime;//提醒时间选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_alert_time);
        ButterKnife.bind(this);
        // Without an extra the value is -1, which matches the "no reminder" option and checks that
        // row.
        selectedTime = getIntent().getLongExtra("alertTime", -1);
        alertType = getIntent().getIntExtra(TYPE_KEY, 0);
        initOptions(this);
        initView();
    }


    private static void initOptions(Context context) {
        // LinkedHashMap keeps insertion order, so rows appear in the order they are added. Keys
        // are offsets from the start time in milliseconds, for example -15 * 60 * 1000 = -900000.
        alertTimeLabels = new LinkedHashMap<>();
        alertTimeLabels.put(-1l, context.getResources().getString(R.string.schedule_remind_no));
        alertTimeLabels.put(0L, context.getResources().getString(R.string.schedule_remind_ontime));
        alertTimeLabels.put(-5 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_5mins));
        alertTimeLabels.put(-15 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_15mins));
        alertTimeLabels.put(-30 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_30mins));
        alertTimeLabels.put(-60 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1hours));
        alertTimeLabels.put(-120 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_2hours));
        alertTimeLabels.put(-1440 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1days));
        // The outdoor plan type drops the two-day and one-week options, leaving 8 rows instead of
        // 10.
        if (alertType != ALERT_OUTDOOR_PLAN_TYPE) {
            alertTimeLabels.put(-2880 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_2days));
            alertTimeLabels.put(-10080 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1weeks));
        }
        alertTimeValues = new ArrayList<>();
        alertTimeTexts = new ArrayList<>();
        // Both lists are filled in the map's order, so index i gives the value and the text of the
        // same row.
        for (Map.Entry<Long, String> entry : alertTimeLabels.entrySet()) {
            alertTimeValues.add(entry.getKey());
            alertTimeTexts.add(entry.getValue());
        }
    }


    public void initView() {
        initToolbar2();
        setTitle("提醒时间");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAlertTimeAdapter();
        recyclerView.setAdapter(adapter);
    }

    public static String getAlertTimeString(Context context, long time) {
        // Looks the label up in the full option set, then rebuilds the maps with the current
        // alertType for the open screen.
        int type = alertType;
        // With type 0 all ten labels exist, so for example -2880 * 60 * 1000 = -172800000 still
        // gets its two-day label while an outdoor-plan screen is open.
        alertType = 0;
        initOptions(context);
        String retStr = alertTimeLabels.get(time);
        alertType = type;
        initOptions(context);
        // An offset that is not among the options gives an empty string instead of null.
        return (retStr == null) ? "" : retStr;
    }

    private class ScheduleAlertTimeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // Inflated without a parent.
            return new ViewHolder(View.inflate(getApplicationContext(), R.layout.item_schedule_remind_day, null));
        }

        public void bindItem(ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The map size, which equals the length of both lists, so every position passed to
            // bind is valid.
            return alertTimeLabels.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
            view.setClickable(true);
        }

        public void bind(final int position){
            textView.setText(alertTimeTexts.get(position));
            // The stored Long is unboxed and compared by value with selectedTime.
            checkBox.setChecked(selectedTime == alertTimeValues.get(position));
            itemView.setOnClickListener(new com.pelvara.design.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap saves the value, refreshes the checkmarks and immediately returns the
                    // result, so choosing a row also closes the screen.
                    selectedTime = alertTimeValues.get(position);
                    adapter.notifyDataSetChanged();
                    returnResult();
                }
            });
            // The divider is hidden only on the last row and shown on every other row.
            if(position == (adapter.getItemCount()-1)){
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
    // 返回结果
    private void returnResult() {
        // The choice goes back under "alertTime", the same key onCreate reads, with result code
        // RESULT_ALERT_TIME.
        Intent intent = new Intent();
        intent.putExtra("alertTime", selectedTime);
        setResult(RESULT_ALERT_TIME, intent);
        finish();
    }
}
