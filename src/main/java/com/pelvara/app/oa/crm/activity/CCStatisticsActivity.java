/*
 * Shows a yearly line chart of customer and contact counts for a chosen time unit, year and scope
 * of departments or people, and shows the counts and customer growth rate for one selected period.
 * Filters are restored from per-user SharedPreferences, or from intent extras when the screen is
 * opened as a deep link. Changes made in the year popup, the time-unit popup or the contact picker
 * all end in loadStatistics. loadStatistics fetches both series and passes them to showChartData,
 * which builds the chart and highlights one index; onValueSelected then turns that index into
 * selectedTime, the period label, the count texts and a saved selection. Each successful load also
 * posts an OnCcCurveChangedEvent carrying the selected time and both series.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.view.CrmResultTypePopupWindow;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.LabelFilterXAxisRenderer;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateFormatUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as a deep-link target; deeplinkdispatch marks such launches with the
 * is_deep_link_flag extra, which initViews checks to choose between intent extras and saved
 * preferences.
 */
@DeepLink("qywzk://crm/statistics/customercontact")
public class CCStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    private IconCompoundText yearCondition;
    private IconCompoundText timeUnitCondition;
    private IconCompoundText departmentCondition;
    private TextView customerCountText;
    private TextView contactCountText;
    private TextView customerIncreaseRateText;
    private CrmLineChart lineChart;
    private TextView monthText;
    private View coverLayout;
    private TopIndicatorDivider monthIndicator;
    private View rankAnchor;

    private OneLinkagePopupWindow yearPopup;
    private CrmResultTypePopupWindow resultTypePopup;

    /**
     * Year whose curve is loaded. It is derived from selectedTime at startup and is replaced only
     * by the year popup.
     */
    private int year;
    /**
     * Time unit: 1 month, 2 week, 3 day, 4 quarter, as shown by updateTimeUnitText and
     * readDeepLinkParams. Every per-unit branch in this class switches on these four values.
     */
    private int resultType;
    /**
     * Start of the highlighted period in milliseconds. It is saved under cc_selected_time, sent
     * with the curve event and passed to the rank screen.
     */
    private long selectedTime;

    /**
     * One-shot flag set by the time-unit popup. The next showChartData highlights index 0 instead
     * of searching for selectedTime, and then clears the flag.
     */
    private boolean resultTypeChanged;
    /**
     * Created on the first department click and reused after that, so its callback is registered
     * only once.
     */
    private ContactScopeLoader departmentDialog;

    /**
     * Preferences file named with the current user id, so different accounts on one device keep
     * separate filters.
     */
    private SharedPreferences preferences;

    /**
     * Scope ids sent to the statistics API. When it is empty, joinContactNames shows the
     * placeholder label.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Copy of the last loaded customer series. onValueSelected reads it to compute the growth rate
     * against the previous period.
     */
    private List<CrmStatisticsModel> customerModels = new ArrayList<>();
    private List<CrmStatisticsModel> contactModels = new ArrayList<>();
    // 用于存放显示在图表的数据集
    private ArrayList<ILineDataSet> dataSets = new ArrayList<>();

    /**
     * Builds an intent with no extras, so initViews takes the saved-preferences path rather than
     * the deep-link path.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CCStatisticsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_statistics);
        initToolbar();
        initViews();
        lineChart.setIndicator(monthIndicator);
        setupChart(lineChart);
        loadStatistics();
    }

    /**
     * Hides the right axis, and makes the left axis start at zero with integer labels. The x axis
     * goes at the bottom with a renderer that thins labels according to the current resultType.
     */
    private void setupChart(CrmLineChart lineChart) {
        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawLabels(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setStartAtZero(true);
        yAxis.setTextColor(Color.parseColor("#9B9B9B"));
        yAxis.setValueFormatter(new IntegerValueFormatter());

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb((int) (255 * 0.13), 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        xAxis.setAvoidFirstLastClipping(false);

        // Returning false from useDefaultLabels leaves every x label's visibility to
        // isLabelVisible, which reads resultType each time labels are drawn, so a unit change
        // needs no new renderer.
        lineChart.setXAxisRenderer(new LabelFilterXAxisRenderer(lineChart.getViewPortHandler(), xAxis,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean isLabelVisible(int index) {
                // Month mode shows every other label (index 0, 2, 4 give 1月, 3月, 5月). Week mode
                // shows every tenth (第1周, 第11周, 第21周...). Quarter mode shows all four. Any other
                // value hides every label.
                if (resultType == 1) {
                   return index % 2 == 0;
                } else if (resultType == 2) {
                    return index % 10 == 0;
                } else if (resultType == 3) {
                    // This local shadows the field of the same name. It only maps the day index to
                    // a day start (index 0 is day 1) and never changes the selected period. A
                    // label is shown when that day is the first of a month and DateUtils.getMonth
                    // returns an even value.
                    long selectedTime = DateUtils.getYearDayStartTime(year, index + 1);
                    return DateUtils.isFirstDayOfMonth(selectedTime) && (DateUtils.getMonth(selectedTime) % 2 == 0);
                } else if (resultType == 4) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });

        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setXEntrySpace(62f);

        // Empty description and no-data texts keep the chart blank while the first load is in
        // flight.
        lineChart.setDescription("");
        lineChart.setNoDataText("");
        lineChart.setNoDataTextDescription("");

        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(0x70FFFFFF);

        // Touch and highlighting stay on so a tap on a point reaches onValueSelected. Scaling and
        // pinch zoom are off, so the chart always spans the whole year.
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightEnabled(true);

        lineChart.animateX(1000);
        lineChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Binds views, restores the filters, and then builds the two popups. The filters must be
     * restored before year is derived and before the labels and popups read resultType and year.
     */
    private void initViews() {
        yearCondition = (IconCompoundText) findViewById(R.id.condition_year);
        timeUnitCondition = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentCondition = (IconCompoundText) findViewById(R.id.condition_department);
        customerCountText = (TextView) findViewById(R.id.tv_customer_count);
        contactCountText = (TextView) findViewById(R.id.tv_contact_count);
        customerIncreaseRateText = (TextView) findViewById(R.id.tv_customer_increase_rate);
        lineChart = (CrmLineChart) findViewById(R.id.cc_line_chart);
        rankAnchor = findViewById(R.id.anchor_for_rank);
        monthText = (TextView) findViewById(R.id.tv_month);
        coverLayout = findViewById(R.id.cover_layout);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.setOffset(AndroidUtils.dipToPx(16.0F));

        setTitle("客户与联系人录入量");

        String owner = Account.getInstance().getUserId();
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + owner, MODE_PRIVATE);

        // On a deep link only the intent extras are used, and no saved unit, time or scope is
        // read. Without a time extra, selectedTime is now.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            readDeepLinkParams();
        } else {
            // With nothing saved, the unit defaults to month and the selection defaults to now.
            // Now is not a period start, so the first load highlights index 0.
            resultType = preferences.getInt("cc_result_type", 1);
            selectedTime = preferences.getLong("cc_selected_time", System.currentTimeMillis());

            // The saved scope is a list of ids joined by '、'. It is split back into ids, and the
            // label is rebuilt from the matching contacts.
            String depContactsStr = preferences.getString("ccDepContacts", "");
            if (!TextUtils.isEmpty(depContactsStr)) {
                List<String> idList = Arrays.asList(depContactsStr.split("、"));
                selectedContactIds.addAll(Contact.toLongIds(idList));
                ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(selectedContactIds);
                departmentCondition.setText(joinContactNames(contactList));
            }
        }

        // The year comes from the restored selection, so the restored highlight falls inside the
        // loaded curve.
        year = DateUtils.getYear(selectedTime);

        updateTimeUnitText();
        updateTimeLabel();

        yearCondition.setText(year + "年");
        yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        yearCondition.setDrawableMode(1);
        yearCondition.setOnClickListener(clickListener);

        departmentCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        departmentCondition.setOnClickListener(clickListener);

        timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitCondition.setOnClickListener(clickListener);

        // Lists years from the current year down to 2000, inclusive and newest first. If the
        // current year is N, the list has N − 1999 entries.
        List<String> yearList = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        while (currentYear >= 2000) {
            yearList.add(currentYear + "年");
            currentYear--;
        }
        // Opens with the current year label preselected. The label text is parsed back to a number
        // when the user picks an entry.
        yearPopup = new OneLinkagePopupWindow(this, yearList, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String selected) {
                yearPopup.dismiss();
                yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

                // Removes the 年 suffix to get the number. The reload happens only when the year
                // really changes, and the selection is reset to DateUtils.getMonthStartTime(year,
                // 0), which in month mode is the value showChartData matches at index 0.
                int selectYear = StringUtils.toInt(selected.replace("年", ""));
                if (year != selectYear) {
                    year = selectYear;
                    selectedTime = DateUtils.getMonthStartTime(year, 0);
                    yearCondition.setText(year + "年");
                    loadStatistics();
                }
            }
        });
        // Runs on every dismissal, whether after a pick or a tap outside, so the arrow and the
        // dimming cover always return to their closed state.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });

        // Any pick, even the current unit, saves the unit, sets resultTypeChanged and reloads. The
        // period label is refreshed later, when the new highlight reaches onValueSelected.
        resultTypePopup = new CrmResultTypePopupWindow(this, resultType, new CrmResultTypePopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int selectedIndex) {
                resultType = selectedIndex;
                resultTypeChanged = true;
                preferences.edit().putInt("cc_result_type", resultType).apply();
                updateTimeUnitText();
                loadStatistics();
            }
        });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the resultType extra from week, day or quarter to 2, 3 or 4. A missing or unknown value
     * falls back to 1 (month).
     */
    private void readDeepLinkParams() {
        String resultTypeStr = getIntent().getStringExtra("resultType") == null ?
                "month" : getIntent().getStringExtra("resultType");
        if (TextUtils.equals(resultTypeStr, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(resultTypeStr, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(resultTypeStr, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }

        // not required
        String dateStr = getIntent().getStringExtra("time");
        // The time extra is read as milliseconds in decimal text. When it is absent or empty,
        // selectedTime is now.
        if (!TextUtils.isEmpty(dateStr)) {
            selectedTime = Long.parseLong(dateStr);
        } else {
            selectedTime = System.currentTimeMillis();
        }

        String scopeStr = getIntent().getStringExtra("scope");
        // The deep-link scope separates ids with commas, while the saved preference uses '、'.
        if (!TextUtils.isEmpty(scopeStr)) {
            List<String> idList = Arrays.asList(scopeStr.split(","));
            selectedContactIds.addAll(Contact.toLongIds(idList));
            ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(selectedContactIds);
            departmentCondition.setText(joinContactNames(contactList));
        }
    }

    /**
     * A resultType outside 1–4 leaves the previous text in place.
     */
    private void updateTimeUnitText() {
        if (resultType == 1) {
            timeUnitCondition.setText("按月");
        } else if (resultType == 2) {
            timeUnitCondition.setText("按周");
        } else if (resultType == 3) {
            timeUnitCondition.setText("按日");
        } else if (resultType == 4) {
            timeUnitCondition.setText("按季度");
        }
    }

    /**
     * Turns a chart x index into the start of its period. Month passes the zero-based index as is,
     * while week, day and quarter pass index + 1. For example, the third quarter point (index 2)
     * becomes getQuarterStartTime(year, 3). These calls must stay in step with the matching in
     * showChartData.
     */
    private void updateSelectedTime(int xIndex) {
        if (resultType == 1) {
            selectedTime = DateUtils.getMonthStartTime(year, xIndex);
        } else if (resultType == 2) {
            selectedTime = DateUtils.getWeekStartTime(year, xIndex + 1);
        } else if (resultType == 3) {
            selectedTime = DateUtils.getYearDayStartTime(year, xIndex + 1);
        } else if (resultType == 4) {
            selectedTime = DateUtils.getQuarterStartTime(year, xIndex + 1);
        }
    }

    /**
     * The week and quarter labels take the year from the year field and the week or quarter number
     * from selectedTime. For example, with year set to Y and the second quarter selected, the
     * label is Y年第2季度.
     */
    private void updateTimeLabel() {
        if (resultType == 1) {
            monthText.setText(DateFormatUtils.formatTime(selectedTime, "yyyy年M月"));
        } else if (resultType == 2) {
            String formatDate = year + "年第" + DateUtils.getWeekOfYear(selectedTime) + "周";
            monthText.setText(formatDate);
        } else if (resultType == 3) {
            monthText.setText(DateFormatUtils.formatTime(selectedTime, "yyyy年M月d日"));
        } else if (resultType == 4) {
            String formatDate = year + "年第" + DateUtils.getQuarter(selectedTime) + "季度";
            monthText.setText(formatDate);
        }
    }

    /**
     * The callback delivers the customer series in params[0] and the contact series in params[1].
     * The loading indicator is dismissed on both success and error.
     */
    private void loadStatistics() {
        showLoading();
        CrmStatisticsApi.loadCustomerUnionCurve(this, year, resultType, selectedContactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<CrmStatisticsModel> customerModels = (List<CrmStatisticsModel>) params[0];
                List<CrmStatisticsModel> contactModels = (List<CrmStatisticsModel>) params[1];
                showChartData(customerModels, contactModels);
                // Posted after showChartData, so it carries the selectedTime already updated by
                // the highlight callback.
                EventBus.getDefault().post(new OnCcCurveChangedEvent(selectedTime, customerModels, contactModels));
                dismissLoading();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(CCStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Replaces the cached series, builds one x label per period, and finds the index whose period
     * start equals selectedTime, then draws both lines and highlights that index.
     */
    private void showChartData(List<CrmStatisticsModel> customerModels, List<CrmStatisticsModel> contactModels) {
        dataSets.clear();

        this.customerModels.clear();
        this.customerModels.addAll(customerModels);

        this.contactModels.clear();
        this.contactModels.addAll(contactModels);

        ArrayList<String> x = new ArrayList<>();
        // Labels cover only the length of the shorter series, while the entries below use each
        // series' full size.
        int length = Math.min(this.customerModels.size(), this.contactModels.size());
        // Stays 0 when no period start equals selectedTime, for example when the selection is a
        // current time rather than a period start.
        int selectedIndex = 0;
        for (int i = 0; i < length; i++) {
            if (resultType == 1) {
                x.add((i + 1) + "月");
                if (selectedTime == DateUtils.getMonthStartTime(year, i)) {
                    selectedIndex = i;
                }
            } else if (resultType == 2) {
                x.add("第" + (i + 1) + "周");
                if (selectedTime == DateUtils.getWeekStartTime(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (resultType == 3) {
                x.add(DateUtils.formatDayOfYear(year, (i + 1)));
                if (selectedTime == DateUtils.getYearDayStartTime(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (resultType == 4) {
                x.add("第" + (i + 1) + "季度");
                if (selectedTime == DateUtils.getQuarterStartTime(year, i + 1)) {
                    selectedIndex = i;
                }
            }
        }

        // After a unit change the old selection belongs to a different unit, so the first period
        // is forced and the flag is cleared.
        if (resultTypeChanged) {
            resultTypeChanged = false;
            selectedIndex = 0;
        }

        ArrayList<Entry> customerValues = new ArrayList<>();
        for (int i = 0; i < customerModels.size(); i++) {
            // The entry's x index is the list position, so the series must arrive in period order.
            customerValues.add(new Entry(customerModels.get(i).statistics, i));
        }

        ArrayList<Entry> contactValues = new ArrayList<>();
        for (int i = 0; i < contactModels.size(); i++) {
            contactValues.add(new Entry(contactModels.get(i).statistics, i));
        }

        // Line width and circle size are converted once here and shared by both data sets.
        int lineWidth = AndroidUtils.pxToDip(6f);
        int circleSize = AndroidUtils.pxToDip(14f);
        LineDataSet customerDataSet = new LineDataSet(customerValues, "客户");
        LineDataSet contactDataSet = new LineDataSet(contactValues, "联系人");
        customerDataSet.setColor(getResources().getColor(R.color.crm_color_green));
        customerDataSet.setCircleColor(getResources().getColor(R.color.crm_color_green));
        contactDataSet.setColor(getResources().getColor(R.color.crm_color_light_red));
        contactDataSet.setCircleColor(getResources().getColor(R.color.crm_color_light_red));

        customerDataSet.setLineWidth(lineWidth);
        customerDataSet.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        customerDataSet.setCircleSize(circleSize);
        customerDataSet.setDrawCircles(false);
        customerDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        customerDataSet.setDrawValues(false); //不显示数值
        customerDataSet.setDrawHorizontalHighlightIndicator(false);

        contactDataSet.setLineWidth(lineWidth);
        contactDataSet.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        contactDataSet.setCircleSize(circleSize);
        contactDataSet.setDrawCircles(false);
        contactDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        contactDataSet.setDrawValues(false);
        contactDataSet.setDrawHorizontalHighlightIndicator(false);

        // create a data object with the datasets
        dataSets.add(customerDataSet);
        dataSets.add(contactDataSet);
        LineData data = new LineData(x, dataSets);

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
        // Marks selectedIndex on data set 0 as if it had been touched, so onValueSelected runs and
        // updates the texts and selectedTime without any user tap.
        lineChart.highlightTouch(new Highlight(selectedIndex, 0));
        lineChart.animateX(1000);
    }

    /**
     * Routes taps on the three filter views. The year and unit popups drop below top_divider, with
     * the arrow turned up and the cover shown.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year:
                    yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    yearPopup.showAsDropDown(findViewById(R.id.top_divider));
                    break;

                case R.id.condition_department:
                    // loadPrincipalScope runs on every click, so the selectable departments and
                    // people are resolved again each time the picker opens.
                    if (departmentDialog == null) {
                        departmentDialog = new ContactScopeLoader(CCStatisticsActivity.this);
                        departmentDialog.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(final List<Long> departmentIds, List<Long> contactIds) {
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                        selectedContactIds, new ContactBookParam.SelectCallback() {
                                            @Override
                                            public boolean onSelect(List<Long> selectedIds, int actionId) {
                                                // Replaces the scope, updates the label, saves the
                                                // ids and reloads. Returning true reports the
                                                // selection as accepted.
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(selectedIds);
                                                List<Contact> contactList = ContactManager.getInstance().getContacts(selectedIds);
                                                departmentCondition.setText(joinContactNames(contactList));
                                                preferences.edit().putString("ccDepContacts", StringUtils.joinIds(selectedIds)).apply();
                                                loadStatistics();
                                                return true;
                                            }
                                        });

                                ArrayList<ContactGroup> allGroupList = new ArrayList<>();
                                ArrayList<ContactGroup> otherGroupList = new ArrayList<>();

                                if (!departmentIds.isEmpty()) {
                                    ContactGroup departments = new ContactGroup();
                                    departments.selected = true;
                                    departments.name = "部门";
                                    departments.contacts = ContactManager.getInstance().getContacts(departmentIds);
                                    otherGroupList.add(departments);
                                }

                                ArrayList<ContactGroup> contactGroups = new ArrayList<>();
                                ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(contactIds);
                                ContactManager.buildSections(contactList, contactGroups);

                                allGroupList.addAll(otherGroupList);
                                allGroupList.addAll(contactGroups);
                                param.sourceSections = allGroupList;
                                // Search is turned off, so the picker offers only the sections
                                // built here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CCStatisticsActivity.this, param);
                            }
                        });
                    }
                    departmentDialog.loadPrincipalScope();
                    break;

                case R.id.condition_time_unit:
                    timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    resultTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
            }
        }
    };

    /**
     * Besides returning the label, this sets the department text colour: grey for the placeholder
     * and orange when a scope is chosen. Names are joined with '、', the trailing separator is
     * removed, and text longer than 8 chars is cut. For example, names of 3, 3 and 4 chars give
     * 3+1+3+1+4 = 12 chars, which becomes the first 8 plus "...".
     */
    private String joinContactNames(List<Contact> contactList) {
        if (contactList.isEmpty()) {
            departmentCondition.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        departmentCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contactList) {
            builder.append(contact.getFullName()).append('、');
        }
        // The length > 1 guard leaves a lone '、' in place, which happens when there is one contact
        // with an empty name.
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }

        if (builder.length() > 8) {
            return builder.subSequence(0, 8).toString() + "...";
        }
        return builder.toString();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        int index = h.getXIndex();
        updateSelectedTime(index);
        updateTimeLabel();

        int customerValue = (int) dataSets.get(0).getYValForXIndex(index);
        customerCountText.setText(String.valueOf(customerValue));

        int contactValue = (int) dataSets.get(1).getYValForXIndex(index);
        contactCountText.setText(String.valueOf(contactValue));

        // The first period always shows 0%. Later periods compare customer counts with the
        // previous period only; contacts get no rate.
        if (index == 0) {
            customerIncreaseRateText.setTextColor(getResources().getColor(R.color.crm_color_green));
            customerIncreaseRateText.setText("0%");
        } else if (index > 0) {
            CrmStatisticsModel current = customerModels.get(index);
            CrmStatisticsModel previous = customerModels.get(index - 1);
            if (previous.statistics > 0) {
                // Rate = (current − previous) / previous × 100, truncated toward zero. Previous 40
                // and current 50 give +25% in red. Previous 50 and current 40 give -20% in green.
                // Previous 3 and current 4 give 33. A result of exactly 0 takes the green branch.
                int result = (int) ((current.statistics - previous.statistics) / (double) previous.statistics * 100);
                if (result > 0) {
                    customerIncreaseRateText.setTextColor(getResources().getColor(R.color.crm_color_red));
                    customerIncreaseRateText.setText("+" + String.valueOf(result) + "%");
                } else {
                    customerIncreaseRateText.setTextColor(getResources().getColor(R.color.crm_color_green));
                    customerIncreaseRateText.setText(String.valueOf(result) + "%");
                }
            } else {
                // Division by zero is avoided: from 0 to any positive count shows "100%+", and 0
                // to 0 shows "0%".
                if (current.statistics > 0) {
                    customerIncreaseRateText.setTextColor(getResources().getColor(R.color.crm_color_red));
                    customerIncreaseRateText.setText("100%+");
                } else {
                    customerIncreaseRateText.setTextColor(getResources().getColor(R.color.crm_color_green));
                    customerIncreaseRateText.setText("0%");
                }
            }
        }

        // Saved on every selection, including the automatic highlight after each load, so the next
        // visit reopens the same period.
        preferences.edit().putLong("cc_selected_time", selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            showRankGuide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Records the tap event, then opens the rank screen with the selected period and time
        // unit.
        if (item.getItemId() == R.id.iv_right) {
            StatisticFacade.trackCustomEvent("M10268");
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 1));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors a one-step guide to rankAnchor under the guide key find_rank.
     */
    private void showRankGuide() {
        // 排行榜 引导
        new UserGuideWindow.Builder(CCStatisticsActivity.this, "find_rank")
                .addStep(rankAnchor, 1, getString(R.string.guide_for_rank))
                .build()
                .show();
    }

}
