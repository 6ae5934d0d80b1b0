/*
 * Shows a single-choice list of report periods and hands the picked one back to the caller. The
 * reportType extra picks the list: 1 gives the last seven days, 3 gives the four entries of
 * quarterLabels, and any other value gives the four ranges in monthLabels. initData builds all of
 * the lists up front and marks the row that matches the date extra. A tap returns a display text,
 * a value to post and the position, either through a DateCallback stashed by the four-argument
 * getIntent or as an activity result, and then the screen finishes with a slide-out animation.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.date.DateUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.qiyu.wbg.AnimUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class DateSelectActivity extends BaseActivity {


    /**
     * In a plain launch the choice comes back through setResult, so the caller should start this
     * activity for a result and read the dateshow, datetopost and choose extras.
     */
    public static Intent getIntent(Context context, int reportType,
                                   String choose) {
        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("reportType", reportType);
        intent.putExtra("date", choose);
        return intent;
    }

    /**
     * Stashes the callback under this class key before building the intent, so the stash exists
     * before the activity is created. onCreate takes it back only when callback_flag is true.
     */
    public static Intent getIntent(Context context, int reportType,
                                   String choose, @NonNull DateCallback dateCallback) {
        AppHelper.stashByClass(DateSelectActivity.class, dateCallback);
        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("callback_flag", true);
        intent.putExtra("reportType", reportType);
        intent.putExtra("date", choose);
        return intent;
    }


    private int reportType;
    private ImageView select;
    private TextView dateText;
    /**
     * Equal to RESULT_OK, so callers can test for either constant.
     */
    public static final int RESULT_CODE = RESULT_OK;
    /**
     * Holds the clicked position. It is -1 until a row is tapped, and is then sent back as the
     * choose extra or the callback position.
     */
    private int selectedPosition = -1;
    /**
     * Set only when the activity was launched with callback_flag. When it is non-null it takes the
     * place of setResult.
     */
    private DateCallback callback;
    /**
     * Row that the adapter draws highlighted. It stays 0 when nothing matches, so by default the
     * first row is marked.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData, which uses reportType to decide which list's titles are matched
        // against the date extra.
        reportType = getIntent().getExtras().getInt("reportType", 0);
        setContentView(R.layout.dateselectactivity);
        initToolbar2();
        setTitle("日期");
        if (getIntent().getBooleanExtra("callback_flag", false)){
            callback = (DateCallback) AppHelper.takeByClass(DateSelectActivity.class);
        }
        initData();

        ListView listview = (ListView) findViewById(R.id.listview);
        DateAdapter adapter = new DateAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int id, long l) {
                // The id parameter is the clicked position, and it indexes the same list that the
                // adapter shows for this reportType.
                selectedPosition = id;
                if (id != 0) {
                    dateText.setTextColor(getResources().getColor(
                            R.color.official_blue));
                    select.setVisibility(View.VISIBLE);
                }
                String dateShow;
                String dateToPost;
                // Each branch takes a display value and a post value from lists built in the same
                // order. Type 1 shows the day plus the weekday but posts only the day, type 3
                // posts the text it shows, and every other type posts the first part of the range.
                if (reportType == 1) {
                    dateShow = weekLabels.get(id);
                    dateToPost = dayNames.get(id);
                } else if (reportType == 3) {
                    dateShow = quarterLabels.get(id);
                    dateToPost = quarterLabels.get(id);
                } else {
                    dateShow = monthLabels.get(id);
                    dateToPost = dateValues.get(id);
                }
                // With a callback the result goes straight to it and no activity result is set;
                // either way the screen then finishes.
                if (callback != null)
                    callback.onDateSelected(dateShow, dateToPost, selectedPosition);
                else {
                    Intent intent = new Intent();
                    intent.putExtra("dateshow", dateShow);
                    intent.putExtra("datetopost", dateToPost);
                    intent.putExtra("choose", selectedPosition);
                    setResult(RESULT_CODE, intent);
                }
                finish();
            }
        });
    }

    /**
     * Fills all five lists whatever the type, index by index, so position i in a display list
     * lines up with position i in its post list. Only the section for the current reportType can
     * change selectedIndex.
     */
    private void initData() {
        String date = getIntent().getStringExtra("date");
        //星期
        dayNames.add(DateUtils.formatToday());
        dayNames.add(DateUtils.formatYesterday());
        dayNames.add(DateUtils.formatTwoDaysAgo());
        dayNames.add(DateUtils.formatThreeDaysAgo());
        dayNames.add(DateUtils.formatFourDaysAgo());
        dayNames.add(DateUtils.formatFiveDaysAgo());
        dayNames.add(DateUtils.formatSixDaysAgo());

        // Paired with dayNames by position to build the seven type-1 titles, with the day first
        // and then the weekday.
        ArrayList<String> weekdays = new ArrayList<>(7);
        weekdays.add(DateUtils.getTodayWeekday());
        weekdays.add(DateUtils.getYesterdayWeekday());
        weekdays.add(DateUtils.getTwoDaysAgoWeekday());
        weekdays.add(DateUtils.getThreeDaysAgoWeekday());
        weekdays.add(DateUtils.getFourDaysAgoWeekday());
        weekdays.add(DateUtils.getFiveDaysAgoWeekday());
        weekdays.add(DateUtils.getSixDaysAgoWeekday());

        // A date extra equal to a title selects that row. For example, if it equals
        // dayNames.get(3) + " " + weekdays.get(3), selectedIndex becomes 3.
        for (int i = 0; i < 7; i++) {
            String title = dayNames.get(i) + " " + weekdays.get(i);
            weekLabels.add(title);
            if (reportType == 1 && TextUtils.equals(title, date)) {
                selectedIndex = i;
            }
        }
        //weekStart,weekEnd 这里顺序是敲死了
        dateValues.add(DateUtils.formatWeekStart(new GregorianCalendar()));
        dateValues.add(DateUtils.formatWeekStartLastWeek(new GregorianCalendar()));
        dateValues.add(DateUtils.formatWeekStartTwoAgo(new GregorianCalendar()));
        dateValues.add(DateUtils.formatWeekStartThreeAgo(new GregorianCalendar()));

        // Built in the same order as dateValues, so that index i pairs one start value with its
        // end value.
        ArrayList<String> weekends = new ArrayList<>(4);
        weekends.add(DateUtils.formatWeekEnd(new GregorianCalendar()));
        weekends.add(DateUtils.formatWeekEndLastWeek(new GregorianCalendar()));
        weekends.add(DateUtils.formatWeekEndTwoAgo(new GregorianCalendar()));
        weekends.add(DateUtils.formatWeekEndThreeAgo(new GregorianCalendar()));


        // Joins the start and end values with a dash. Only for type 2 does a matching date extra
        // select the row.
        for (int i = 0; i < 4; i++) {
            String title = dateValues.get(i) + "-" + weekends.get(i);
            monthLabels.add(title);
            if (reportType == 2 && TextUtils.equals(title, date)) {
                selectedIndex = i;
            }
        }
        quarterLabels.add(DateUtils.formatCurrentMonth());
        quarterLabels.add(DateUtils.formatLastMonth());
        quarterLabels.add(DateUtils.formatTwoMonthsAgo());
        quarterLabels.add(DateUtils.formatThreeMonthsAgo());

        // Type 3 matches with indexOf. A non-empty date that is not in the list gives -1, which is
        // reset to 0 so the first row is marked, and an empty date leaves selectedIndex at 0.
        if (reportType == 3 && !TextUtils.isEmpty(date)) {
            //在季度中
            selectedIndex = quarterLabels.indexOf(date);
            if (selectedIndex == -1) {
               selectedIndex = 0;
            }
        }
    }

    /**
     * Receives the same three values that the activity result would carry.
     */
    public interface DateCallback {
        void onDateSelected(String dateShow, String dateToPost, int position);
    }

    /**
     * Every call to finish, including the one after a selection, uses no enter animation and the
     * push_up_out exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimUtils.getAnimResId("push_up_out"));
    }

    class DateAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getDateLabel(position);
        }

        @Override
        public int getCount() {
            return reportType == 1 ? weekLabels.size() : (
                    reportType == 3 ? quarterLabels.size() : monthLabels.size());
        }

        public String getDateLabel(int position) {
            return reportType == 1 ? weekLabels.get(position) :
                    (reportType == 3 ? quarterLabels.get(position) :
                            monthLabels.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView. The dateText and
            // select fields are reassigned here, so after layout they point to the last row that
            // was built.
            View v = View.inflate(DateSelectActivity.this,
                    R.layout.item_date, null);
            dateText = (TextView) v.findViewById(R.id.tv_date);
            select = (ImageView) v.findViewById(R.id.iv_select);
            TextView hint = new TextView(parent.getContext());
            hint.setVisibility(View.GONE);
            dateText.setText(getDateLabel(position));
            // Highlights the row whose position equals the selectedIndex computed in initData.
            if (position == selectedIndex) {
                dateText.setTextColor(getResources().getColor(R.color.official_blue));
                select.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }


    /**
     * These lists have initializers, so they exist when initData fills them during onCreate.
     */
    private ArrayList<String> quarterLabels = new ArrayList<>();
    private ArrayList<String> dayNames = new ArrayList<>();
    private ArrayList<String> dateValues = new ArrayList<>();
    private ArrayList<String> weekLabels = new ArrayList<>(7);
    private ArrayList<String> monthLabels = new ArrayList<>(4);
}
