/*
 * Shows the five repeat frequencies in a list, pre-checks the one passed in the "repeatType"
 * extra, and when a row is tapped returns that row's value under "repeatType" with result code
 * RESULT_REPEAT_TYPE and closes. selectedIndex is shared state: the adapter setter writes it, each
 * ViewHolder reads it to check its box, and a row click overwrites it before finishWithRepeatType
 * reads it. The static getRepeatTypeString lets callers turn a stored value back into its label.
 */
package com.pelvara.app.oa.calendar.activity;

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
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.StatisticFacade;

/**
 * Description:日程重复频率
 */
public class ScheduleRepeatTypeActivity extends BaseActivity {
    public static final int RESULT_REPEAT_TYPE = 100;

    /**
     * Parallel to repeatTypeValues: index i labels repeatTypeValues[i], and this array's length
     * sets the row count.
     */
    private static final String[] repeatTypeNames = {"永不", "每天", "每周", "每月", "每年"};
    private static final int[] repeatTypeValues = {0, 1, 2, 3, 4};
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private RepeatTypeAdapter repeatTypeAdapter;
    private int repeatType;
    /**
     * An index into repeatTypeValues, not the value itself.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_layout);
        ButterKnife.bind(this);
        // A missing extra gives 0, which findValueIndex maps to row 0.
        repeatType = getIntent().getIntExtra("repeatType", 0);
        initView();
    }

    public void initView() {
        initToolbar2();
        setTitle("重复");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        repeatTypeAdapter = new RepeatTypeAdapter();
        // The selection is set before the adapter is attached, so the very first bind already
        // checks the right row.
        repeatTypeAdapter.setSelectedIndex(findValueIndex(repeatType));
        recyclerView.setAdapter(repeatTypeAdapter);
    }

    /**
     * Linear search for the row holding value; an unknown value such as 7 falls back to index 0
     * rather than -1, so selectedIndex stays a valid row.
     */
    private int findValueIndex(int value) {
        for (int i = 0; i < repeatTypeValues.length; i++) {
            if (repeatTypeValues[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Values outside 0 to 4 match no case and return the empty string.
     */
    public static String getRepeatTypeString(int repeatType) {
        String text = "";
        switch (repeatType) {
            case 0:
                text = repeatTypeNames[0];
                break;
            case 1:
                text = repeatTypeNames[1];
                break;
            case 2:
                text = repeatTypeNames[2];
                break;
            case 3:
                text = repeatTypeNames[3];
                break;
            case 4:
                text = repeatTypeNames[4];
                break;
        }
        return text;
    }

    private void finishWithRepeatType() {
        Intent data = new Intent();
        // Sends the value, not the index; for example, tapping row 2 puts repeatTypeValues[2],
        // which is 2.
        data.putExtra("repeatType", repeatTypeValues[selectedIndex]);
        setResult(RESULT_REPEAT_TYPE, data);
        finish();
    }

    /**
     * Index 0 sends no event; indices 1 to 4 each send their own event id.
     */
    private void trackRepeatTypeClick(int selectedIndex) {
        if (selectedIndex == 1) {
            StatisticFacade.trackCustomEvent("M10538");
        }
        if (selectedIndex == 2) {
            StatisticFacade.trackCustomEvent("M10539");
        }
        if (selectedIndex == 3) {
            StatisticFacade.trackCustomEvent("M10540");
        }
        if (selectedIndex == 4) {
            StatisticFacade.trackCustomEvent("M10541");
        }
    }

    private class RepeatTypeAdapter extends RecyclerView.Adapter<ScheduleRepeatTypeActivity.ViewHolder> {

        @Override
        public ScheduleRepeatTypeActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleRepeatTypeActivity.ViewHolder(View.inflate(getApplicationContext(), R.layout.item_schedule_remind_day, null));
        }

        @Override
        public void onBindViewHolder(ScheduleRepeatTypeActivity.ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return repeatTypeNames.length;
        }

        /**
         * Writes the outer activity's selectedIndex rather than a field of its own, then rebinds
         * every row so the check boxes follow.
         */
        public void setSelectedIndex(int selectedIndex) {
            ScheduleRepeatTypeActivity.this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView textView;

        @BindView(R.id.select_day_btn)
        CheckBox checkBox;

        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        /**
         * Sets the label, checks the box only for the selected row, and attaches a click handler
         * for this position.
         */
        public void bindData(final int position) {
            textView.setText(repeatTypeNames[position]);
            checkBox.setChecked(position == selectedIndex);
            // A fresh listener is set on every bind because it captures this row's position.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Update the selection before building the result so finishWithRepeatType reads
                    // the clicked row.
                    selectedIndex = position;
                    repeatTypeAdapter.notifyDataSetChanged();
                    finishWithRepeatType();
                    // finish() only schedules the close, so the event is still sent after it.
                    trackRepeatTypeClick(position);
                }
            });
            // Hides the divider under the last row only; other rows show it.
            if (position == repeatTypeAdapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
