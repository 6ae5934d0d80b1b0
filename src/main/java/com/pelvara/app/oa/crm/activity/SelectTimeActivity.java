/*
 * Edits a start and end time and hands the range back through a listener rather than an activity
 * result. getIntent puts the title and both times in extras and stashes the listener with
 * AppHelper keyed by this class; onCreate takes it back with takeByClass, and an instance recreated
 * after a configuration change keeps the listener and the picked times. Tapping either field
 * opens a TimePickerDialog seeded with that field's stored time, or with now when it is unset.
 * Only the positive button changes startTime or endTime; the other dialog callbacks only change
 * the shown text. The confirm menu item calls the listener once the range check passes, then
 * finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;

public class SelectTimeActivity extends RootActivity {

    /**
     * Extra keys shared by getIntent and onCreate.
     */
    private static String titleKey = "title";
    private static String startTimeKey = "start_time";
    private static String endTimeKey = "end_time";

    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;

    /**
     * Stays null when nothing was stashed for this class, in which case confirm does nothing.
     */
    private TimeRangeListener listener;
    /**
     * Records whether the field being edited had a stored time when its picker opened. Both fields
     * share it, and each showTimePicker call resets it.
     */
    private boolean valueSet;

    /**
     * Epoch milliseconds; 0 means unset, and the field then shows no text.
     */
    private long startTime;
    private long endTime;

    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime,
                                   @NonNull TimeRangeListener listener) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(titleKey, title);
        intent.putExtra(startTimeKey, startTime);
        intent.putExtra(endTimeKey, endTime);
        // The listener does not travel in the intent: it is stashed by class, so it is only
        // available to the activity that calls takeByClass.
        AppHelper.stashByClass(SelectTimeActivity.class, listener);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        ButterKnife.bind(this);
        setupToolbar();

        setTitle(getIntent().getStringExtra(titleKey));
        startTime = getIntent().getLongExtra(startTimeKey, 0);
        endTime = getIntent().getLongExtra(endTimeKey, 0);
        if (savedInstanceState != null) {
            startTime = savedInstanceState.getLong(startTimeKey, startTime);
            endTime = savedInstanceState.getLong(endTimeKey, endTime);
        }
        // The listener is taken by class here, which is why it must have been stashed by getIntent
        // before this activity starts; a recreated instance gets it from the one it replaces.
        listener = (TimeRangeListener) (savedInstanceState == null ? AppHelper.takeByClass(SelectTimeActivity.class)
                : getLastCustomNonConfigurationInstance());

        initTimeViews();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return listener;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(startTimeKey, startTime);
        outState.putLong(endTimeKey, endTime);
    }

    private void initTimeViews() {
        if (startTime != 0) {
            String formatStartTime = DateUtils.formatFullDateTime(String.valueOf(startTime));
            tvStartTime.setText(formatStartTime);
        }

        if (endTime != 0) {
            String formatEndTime = DateUtils.formatFullDateTime(String.valueOf(endTime));
            tvEndTime.setText(formatEndTime);
        }
        tvStartTime.setOnClickListener(timeClickListener);
        tvEndTime.setOnClickListener(timeClickListener);
    }

    /**
     * One listener serves both fields and picks the target from the view id.
     */
    private View.OnClickListener timeClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start_time:
                    showTimePicker(tvStartTime, startTime);
                    break;
                case R.id.tv_end_time:
                    showTimePicker(tvEndTime, endTime);
                    break;
            }
        }
    };

    private void showTimePicker(final TextView textView, long timeMillis) {
        // addFlags(31) is passed to the builder as is.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this).addFlags(31)

                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int millisecond) {
                        // Date-set only refreshes the text; the stored time is unchanged.
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        setTimeText(textView, millis);
                    }
                })

                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View target, int year, int month, int day, int hour, int min, int sec, int ms) {
                        // The positive button is the only path that stores the picked time, and
                        // identity comparison against the two fields chooses which one is stored.
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, min, sec);
                        setTimeText(textView, millis);
                        if (textView == tvStartTime)
                            startTime = millis;
                        else if (textView == tvEndTime)
                            endTime = millis;
                    }
                })

                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View target, int year, int month, int day, int hour, int min, int sec, int ms) {
                        // Negative and cancel show the dialog's current time if the field had a
                        // value, otherwise blank the text; the stored time is never touched here.
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, min, sec);
                        if (valueSet)
                            setTimeText(textView, millis);
                        else
                            setTimeText(textView, 0);

                    }
                })

                // "取消"事件
                .setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int min, int sec, int ms) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, min, sec);
                        if (valueSet)
                            setTimeText(textView, millis);
                        else
                            setTimeText(textView, 0);

                    }
                });

        // With no stored time, the field shows the current time at once and the picker starts
        // there; since valueSet is false, a cancel blanks the text again.
        if (timeMillis == 0) {
            valueSet = false;
            long currentTimeMillis = System.currentTimeMillis();
            String formatEndTime = DateUtils.formatFullDateTime(String.valueOf(currentTimeMillis));
            builder.setDateMillis(currentTimeMillis);
            textView.setText(formatEndTime);
        } else {
            valueSet = true;
            String formatEndTime = DateUtils.formatFullDateTime(String.valueOf(timeMillis));
            textView.setText(formatEndTime);
            builder.setDateMillis(timeMillis);
        }

        builder.build()
                .show();
    }

    private void setTimeText(TextView textView, long timeMillis) {
        if (timeMillis == 0)
            textView.setText("");
        else {
            textView.setText(DateUtils.formatFullDateTime(String.valueOf(timeMillis)));
        }
    }

    private boolean validateTimeRange() {
        // The check passes when start is not after end or end is unset. For example, start 5000
        // and end 3000 fail and show a toast, while an end of 0 always passes.
        boolean result = startTime <= endTime || endTime == 0;
        if (!result) {
            Toast.makeText(this, "开始时间不能早于结束时间", Toast.LENGTH_SHORT)
                    .show();
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        item.setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Because of short-circuiting, the range is only checked when a listener exists; the
            // listener receives the raw millis, including 0 for an unset end.
            if (listener != null && validateTimeRange()) {
                listener.onRangeSelected(startTime, endTime);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the confirmed range in epoch millis.
     */
    public interface TimeRangeListener {
        void onRangeSelected(long start, long end);
    }
}
