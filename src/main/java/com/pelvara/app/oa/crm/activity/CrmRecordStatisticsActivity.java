/*
 * Shows a year of follow-up record statistics as a line chart with seven series: normal
 * follow-ups, visits, reports, tasks, schedules, projects and approvals. Points are grouped by
 * month, week, day or quarter and filtered by a chosen set of departments or people. The year,
 * time-unit and contact pickers change shared state (selectYear, resultType, selectedContactIds)
 * and then call loadData. loadData does not draw its result; it posts an
 * OnRecordCurveChangedEvent, and this activity's own onEvent refills the seven item lists and
 * redraws through bindChartData. Drawing highlights one x index, and onValueSelected turns that
 * index back into selectTime and the seven count labels, all kept in per-user preferences.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.util.DateUtils;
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
import com.pelvara.lib.sdk.utils.DateTimeUtils;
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
 * 跟进统计
 */

@DeepLink("qywzk://crm/statistics/record")
public class CrmRecordStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    /**
     * Year picker trigger; its label is always the selected year followed by "年".
     */
    private IconCompoundText yearView;
    /**
     * Year whose curve is loaded and drawn; loadData sends it to the API, and every period-start
     * lookup is computed within it.
     */
    private int selectYear;
    private OneLinkagePopupWindow yearPopup;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private IconCompoundText timeUnitView;
    private IconCompoundText departmentView;
    private TextView monthText;
    private TopIndicatorDivider monthIndicator;
    /**
     * Created lazily on the first department click and reused afterwards, so its callback is
     * registered only once.
     */
    private ContactScopeLoader departmentSelector;
    /**
     * Dimming overlay shown while a drop-down popup is open and hidden again by each popup's
     * dismiss listener.
     */
    private View coverLayout;
    /**
     * Ids of the departments or people the statistics are filtered by; an empty list means no
     * filter was chosen.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    private CrmResultTypePopupWindow resultTypePopup;
    private CrmLineChart lineChart;
    private TextView normalCountText;
    private TextView outsideReportCountText;
    private TextView reportCountText;
    private TextView taskCountText;
    private TextView scheduleCountText;
    private TextView projectCountText;
    private TextView approvalCountText;
    /**
     * Per-user preferences; the name includes the account's user id, so each user on the device
     * keeps separate saved choices.
     */
    private SharedPreferences prefs;
    /**
     * Start, in milliseconds, of the selected period; bindChartData compares it with computed
     * period starts to choose the highlighted point.
     */
    private long selectTime;
    /**
     * Time unit of the chart: 1 by month, 2 by week, 3 by day, 4 by quarter. Any other value
     * leaves labels and selection unchanged.
     */
    private int resultType;

    /**
     * The seven series lists are filled by bindChartData with addAll, so they must be cleared
     * before each bind. They are also handed to the pie screen as they stand.
     */
    private ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    /**
     * Chart data sets, appended in a fixed order. Dataset index 0, used by the default highlight,
     * is always the normal follow-up series.
     */
    private ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    /**
     * Set when the user picks a new time unit, so the next bind highlights the first point instead
     * of an old selectTime. It is cleared again in that bind.
     */
    private boolean resultTypeChanged;
    /**
     * View the rank guide popup points at.
     */
    private View anchorView;


    /**
     * Registration comes before loadData so that the event posted by a successful load reaches
     * this activity's onEvent. initViews must run before setIndicator, because it assigns
     * monthIndicator and lineChart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics);
        EventBus.getDefault().register(this);
        setupToolbar();
        initViews();
        lineChart.setIndicator(monthIndicator);
        styleChart(lineChart);
        lineChart.setOnChartValueSelectedListener(this);
        loadData();
    }

    /**
     * Finds views and restores the selection state from a deep link or from preferences. It then
     * derives selectYear and the header texts, and builds both drop-down popups. It must run
     * before styleChart and loadData, which read lineChart, resultType and selectYear.
     */
    private void initViews() {
        setTitle("跟进记录");
        yearView = (IconCompoundText) findViewById(R.id.condition_year);
        timeUnitView = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentView = (IconCompoundText) findViewById(R.id.condition_department);
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // Explicit bounds are required because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing for a drawable without bounds.
        arrowDownDrawable.setBounds(0, 0, AndroidUtils.dipToPx(6.0f), AndroidUtils.dipToPx(4.0f));
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpDrawable.setBounds(0, 0, AndroidUtils.dipToPx(6.0f), AndroidUtils.dipToPx(4.0f));
        yearView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0f));
        yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0f));
        departmentView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        anchorView = findViewById(R.id.anchor_for_rank);

        normalCountText = (TextView) findViewById(R.id.tv_normal_record_count);
        outsideReportCountText = (TextView) findViewById(R.id.tv_outside_report_count);
        reportCountText = (TextView) findViewById(R.id.tv_report_count);
        taskCountText = (TextView) findViewById(R.id.tv_task_record_count);
        scheduleCountText = (TextView) findViewById(R.id.tv_schedule_record_count);
        projectCountText = (TextView) findViewById(R.id.tv_project_record_count);
        approvalCountText = (TextView) findViewById(R.id.tv_approval_record_count);

        // Tapping the summary area or the count strip opens the pie chart screen for the current
        // data.
        findViewById(R.id.layout_top).setOnClickListener(clickListener);
        findViewById(R.id.horizontalScrollView).setOnClickListener(clickListener);

        monthText = (TextView) findViewById(R.id.tv_month);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.setOffset(AndroidUtils.dipToPx(16.0f));
        coverLayout = findViewById(R.id.cover_layout);
        lineChart = (CrmLineChart) findViewById(R.id.record_line_chart);

        // Must be set before either branch below, since both the restore branch and later pickers
        // read or write these preferences.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), MODE_PRIVATE);
        // Deep-link launches take their state from intent extras instead of the saved preferences,
        // and they do not overwrite those preferences here.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            handleDeepLinkParams();
        } else {
            // Defaults on first use are month mode and the current time.
            resultType = prefs.getInt("record_result_type", 1);
            selectTime = prefs.getLong("record_selected_time", System.currentTimeMillis());
            String contactIds = prefs.getString("commentDepContacts", "");
            if (!TextUtils.isEmpty(contactIds)) {
                // Saved ids are split on "、". An empty string skips the restore, so the department
                // label keeps its layout text.
                String[] splits = contactIds.split("、");
                List<String> split = Arrays.asList(splits);
                this.selectedContactIds.addAll(Contact.toLongIds(split));
                ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedContactIds);
                departmentView.setText(buildContactNames(contacts));
            }
        }

        // The year always comes from selectTime, so a restored or deep-linked time also chooses
        // the year shown and loaded.
        selectYear = DateUtils.getDateField(Calendar.YEAR, selectTime);
        updateTimeUnitText();
        updateMonthText();
        yearView.setText(selectYear + "年");

        // Year choices run from the current year down to 2000 inclusive, newest first. If the
        // current year is N, the list has N − 1999 entries.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        for (int i = year; i >= 2000; i--) {
            yearList.add(i + "年");
        }
        yearPopup = new OneLinkagePopupWindow(this, yearList, selectYear + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String title) {
                yearPopup.dismiss();
                // The title is turned back into a number by dropping the "年" suffix, the reverse
                // of how the list entries were built.
                int selectYear = StringUtils.toInt(title.replace("年", ""));
                // Picking the year already shown only closes the popup and does not reload.
                if (CrmRecordStatisticsActivity.this.selectYear != selectYear) {
                    CrmRecordStatisticsActivity.this.selectYear = selectYear;
                    // A new year resets the selection to the start of month index 0, the first
                    // month of that year. It keeps this in month mode and in the other modes.
                    selectTime = DateUtils.getMonthStartTime(CrmRecordStatisticsActivity.this.selectYear, 0);
                    CrmRecordStatisticsActivity.this.yearView.setText(CrmRecordStatisticsActivity.this.selectYear + "年");
                    // The old curves are cleared right away, so stale data is not held while the
                    // new year loads.
                    dataSets.clear();
                    normalItems.clear();
                    reportItems.clear();
                    taskItems.clear();
                    outdoorItems.clear();
                    scheduleItems.clear();
                    projectItems.clear();
                    approvalItems.clear();
                    loadData();
                }
            }
        });
        // Closing the popup in any way, by selection or by tapping outside, removes the overlay
        // and restores the down arrow.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
                yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });

        yearView.setOnClickListener(clickListener);
        departmentView.setOnClickListener(clickListener);
        timeUnitView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitView.setOnClickListener(clickListener);

        // A new time unit is saved at once and reloaded, but selectTime is kept. The flag set
        // below makes the next bind highlight index 0 instead.
        resultTypePopup = new CrmResultTypePopupWindow(this, resultType, new CrmResultTypePopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int resultType) {
                CrmRecordStatisticsActivity.this.resultType = resultType;
                resultTypeChanged = true;
                prefs.edit().putInt("record_result_type", CrmRecordStatisticsActivity.this.resultType).apply();
                updateTimeUnitText();
                loadData();
            }
        });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the deep-link extras. resultType is a word, where "week", "day" and "quarter" map to
     * 2, 3 and 4, and anything else, or no extra, means month (1). time is a millisecond string.
     * scope is a comma-separated list of contact ids.
     */
    private void handleDeepLinkParams() {
        String type;
        if (getIntent().getStringExtra("resultType") == null) {
            type = "month";
        } else {
            type = getIntent().getStringExtra("resultType");
        }
        if (TextUtils.equals(type, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(type, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(type, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }
        String time = getIntent().getStringExtra("time");
        // Without a time extra, selectTime is the current time, which is then used to derive
        // selectYear.
        if (!TextUtils.isEmpty(time)) {
            selectTime = Long.parseLong(time);
        } else {
            selectTime = System.currentTimeMillis();
        }

        String scope = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scope)) {
            String[] splits = scope.split(",");
            List<String> split = Arrays.asList(splits);
            this.selectedContactIds.addAll(Contact.toLongIds(split));
            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedContactIds);
            departmentView.setText(buildContactNames(contacts));
        }
    }

    /**
     * Sets the time-unit button text to match resultType.
     */
    private void updateTimeUnitText() {
        if (resultType == 1) {
            timeUnitView.setText("按月");
        } else if (resultType == 2) {
            timeUnitView.setText("按周");
        } else if (resultType == 3) {
            timeUnitView.setText("按日");
        } else if (resultType == 4) {
            timeUnitView.setText("按季度");
        }
    }

    /**
     * Converts a chart x index into the start time of that period in selectYear. Month lookups
     * take the 0-based index as is, while week, day and quarter lookups take a 1-based number.
     * Example: index 0 in week mode asks for week 1, and index 2 in quarter mode asks for quarter
     * 3.
     */
    private void updateSelectTime(int day) {
        if (resultType == 1) {
            selectTime = DateUtils.getMonthStartTime(selectYear, day);
        } else if (resultType == 2) {
            selectTime = DateUtils.getWeekStartTime(selectYear, day + 1);
        } else if (resultType == 3) {
            selectTime = DateUtils.getYearDayStartTime(selectYear, day + 1);
        } else if (resultType == 4) {
            selectTime = DateUtils.getQuarterStartTime(selectYear, day + 1);
        }
    }

    /**
     * Header text for the selected period. Month and day modes format selectTime directly, while
     * week and quarter modes build the text from selectYear and the number taken from selectTime.
     */
    private void updateMonthText() {
        if (resultType == 1) {
            monthText.setText(DateTimeUtils.formatTime(selectTime, "yyyy年M月"));
        } else if (resultType == 2) {
            int weekOfYear = DateUtils.getWeekOfYear(selectTime);
            String str = selectYear + "年" + "第" + weekOfYear + "周";
            monthText.setText(str);
        } else if (resultType == 3) {
            monthText.setText(DateTimeUtils.formatTime(selectTime, "yyyy年M月d日"));
        } else if (resultType == 4) {
            int quarter = DateUtils.getQuarter(selectTime);
            String str = selectYear + "年" + "第" + quarter + "季度";
            monthText.setText(str);
        }
    }

    /**
     * Sets up the axes, legend and touch behaviour once. Only the left axis is shown, and it
     * starts at zero with whole-number labels. Dragging is on but zoom is off, and highlighting is
     * on, because selection drives the count labels.
     */
    private void styleChart(CrmLineChart chart) {
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new IntegerValueFormatter());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));

        // Custom renderer that decides per x index whether to draw a label, so dense week and day
        // axes stay readable.
        chart.setXAxisRenderer(new LabelFilterXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean isLabelVisible(int width) {
                // The index passed in is the x position. In month mode only even indices are
                // shown, for example 0, 2, 4 as "1月", "3月", "5月". In week mode only multiples of
                // 10 are shown, for example 0, 10, 20 as "第1周", "第11周", "第21周".
                boolean visible = false;
                if (resultType == 1) {
                    //按月统计：x轴每个月为间隔，每两个月的index显示
                    visible = width % 2 == 0;
                } else if (resultType == 2) {
                    //按周统计：x轴每周为间隔，显示10的倍数
                    visible = width % 10 == 0;
                } else if (resultType == 3) {
                    //按日统计：只在每月1号显示，并且隔月显示
                    long timeDay = DateUtils.getYearDayStartTime(selectYear, width + 1);
                    // In day mode only first-of-month days are labelled, and of those only the
                    // months for which DateUtils.getMonth returns an even number.
                    if (DateUtils.isFirstDayOfMonth(timeDay)) {
                        visible = DateUtils.getMonth(timeDay) % 2 == 0;
                    }
                } else if (resultType == 4) {
                    //按季度统计
                    visible = true;
                }
                return visible;
            }

            @Override
            public String formatLabel(String value) {
                return value;
            }
        });

        // The legend sits centered below the chart with circular markers. The empty description
        // and no-data text keep the chart blank until data arrives.
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setXEntrySpace(32f);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        chart.setDescription("");
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(0x70FFFFFF);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setNoDataText("");
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);
        chart.animateX(1000);
    }

    /**
     * Shared click handler for the filter buttons and the summary area. SafeClickListener delivers
     * the clicks through onSingleClick.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year: { //选择年
                    coverLayout.setVisibility(View.VISIBLE);
                    // Both popups drop down from the same divider, under the filter row.
                    yearPopup.showAsDropDown(findViewById(R.id.top_divider));
                    yearView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    break;
                }
                case R.id.condition_time_unit: { //时间单位
                    timeUnitView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    resultTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                }
                case R.id.condition_department: { //选择部门
                    // Each click reloads the principal scope, and the callback opens the contact
                    // picker with those departments and users as selectable sources.
                    if (departmentSelector == null) {
                        departmentSelector = new ContactScopeLoader(CrmRecordStatisticsActivity.this);
                        departmentSelector.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(final List<Long> selectedDeps, final List<Long> selectedUsers) {
                                ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedContactIds,
                                        new ContactBookParam.SelectCallback() {
                                            @Override
                                            public boolean onSelect(List<Long> ids, int type) {
                                                // The picked ids replace the selection completely.
                                                // They are saved joined by StringUtils.joinIds and
                                                // reloaded right away. Returning true lets the
                                                // picker accept the selection.
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(ids);
                                                departmentView.setText(buildContactNames(ContactManager.getInstance().getContacts(ids)));
                                                prefs.edit().putString("commentDepContacts", StringUtils.joinIds(ids)).apply();
                                                loadData();
                                                return true;
                                            }
                                        });
                                ArrayList<ContactGroup> sections = new ArrayList<>();

                                ArrayList<ContactGroup> depGroup = new ArrayList<>();
                                // The departments group is added only when the scope has
                                // departments, so it is left out rather than shown empty.
                                if (!selectedDeps.isEmpty()) {
                                    ContactGroup rootDeps = new ContactGroup();
                                    rootDeps.selected = true;
                                    rootDeps.name = "部门";
                                    rootDeps.contacts = ContactManager.getInstance().getContacts(selectedDeps);
                                    depGroup.add(rootDeps);
                                }

                                ArrayList<ContactGroup> usrGroup = new ArrayList<>();
                                final ArrayList<Contact> selectedUserContacts = ContactManager.getInstance().getContacts(selectedUsers);
                                final ArrayList<ContactGroup> alphabetSections = usrGroup;
                                // buildSections fills alphabetSections, which is the same list as
                                // usrGroup, with the scope's users grouped for display.
                                ContactManager.buildSections(selectedUserContacts, alphabetSections);

                                // Departments are listed first, followed by the user sections.
                                sections.addAll(depGroup);
                                sections.addAll(alphabetSections);

                                contactBookParam.sourceSections = sections;
                                contactBookParam.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmRecordStatisticsActivity.this, contactBookParam);
                            }
                        });
                    }
                    departmentSelector.loadPrincipalScope();
                    break;
                }
                case R.id.layout_top:
                case R.id.horizontalScrollView: {
                    StatisticFacade.trackCustomEvent("M10270");
                    // The pie screen gets the current period, unit, contact ids and the seven
                    // accumulated lists as one event object.
                    OnRecordCurveChangedEvent event = new OnRecordCurveChangedEvent(selectTime, resultType,
                            normalItems, outdoorItems, reportItems, taskItems, scheduleItems, projectItems, approvalItems, selectedContactIds);


                    startActivity(CrmRecordStatisticsPieActivity.getIntent(CrmRecordStatisticsActivity.this, event));
                    break;
                }
            }
        }
    };

    /**
     * Plain launch with no extras, so initViews restores the state from preferences.
     */
    public static Intent buildIntent(Context from) {
        return new Intent(from, CrmRecordStatisticsActivity.class);
    }

    /**
     * Fetches all seven series for selectYear, resultType and selectedContactIds. On success the
     * lists are unpacked by position (0 normal, 1 visits, 2 reports, 3 tasks, 4 schedules, 5
     * projects, 6 approvals) and posted as an event, so this activity's onEvent draws them. The
     * loading indicator is dismissed on both success and error.
     */
    private void loadData() {
        showLoading();
        CrmStatisticsApi.loadCommentCurve(this, selectYear, resultType, selectedContactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) result[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) result[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) result[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) result[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) result[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) result[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) result[6];
                EventBus.getDefault().post(new OnRecordCurveChangedEvent(selectTime, resultType,
                        normalItems, outdoorItems, reportItems, taskItems, scheduleItems, projectItems, approvalItems, selectedContactIds));
                dismissLoading();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(CrmRecordStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Appends the given series to the field lists and builds one x label per period. It finds the
     * index whose period start equals selectTime and then draws all seven data sets. Callers must
     * clear the lists and dataSets first, or old points would be added to the new ones.
     */
    private void bindChartData(List<CrmStatisticsModel> normalItems,
                               List<CrmStatisticsModel> outdoorItems,
                               List<CrmStatisticsModel> reportItems,
                               List<CrmStatisticsModel> taskItems,
                               List<CrmStatisticsModel> scheduleItems,
                               List<CrmStatisticsModel> projectItems,
                               List<CrmStatisticsModel> approvalItems) {
        // Stays 0 when no period start matches selectTime, for example after a year change in week
        // mode, so the first point is highlighted.
        int index = 0;
        this.normalItems.addAll(normalItems);
        this.taskItems.addAll(taskItems);
        this.reportItems.addAll(reportItems);
        this.outdoorItems.addAll(outdoorItems);
        this.scheduleItems.addAll(scheduleItems);
        this.projectItems.addAll(projectItems);
        this.approvalItems.addAll(approvalItems);

        ArrayList<String> labels = new ArrayList<>();
        // The number of labels is the smallest size among the normal, task, report and outdoor
        // lists. Example: with 12, 12, 12 and 11 items there are 11 labels.
        int size = Math.min(Math.min(normalItems.size(), taskItems.size()), Math.min(reportItems.size(), outdoorItems.size()));
        for (int i = 0; i < size; i++) {
            if (resultType == 1) {
                labels.add((i + 1) + "月");
                // Month periods are matched with a 0-based month index, while the other units use
                // 1-based numbers, the same convention as updateSelectTime.
                if (selectTime == DateUtils.getMonthStartTime(selectYear, i)) {
                    index = i;
                }
            } else if (resultType == 2) {
                labels.add("第" + (i + 1) + "周");
                if (selectTime == DateUtils.getWeekStartTime(selectYear, i + 1)) {
                    index = i;
                }
            } else if (resultType == 3) {
                labels.add(DateUtils.formatDayOfYear(selectYear, i + 1));
                long timeDay = DateUtils.getYearDayStartTime(selectYear, i + 1);
                if (selectTime == timeDay) {
                    index = i;
                }
            } else if (resultType == 4) {
                labels.add("第" + (i + 1) + "季度");
                if (selectTime == DateUtils.getQuarterStartTime(selectYear, i + 1)) {
                    index = i;
                }
            }
        }

        // A time-unit change overrides the match, because selectTime still holds a period start of
        // the previous unit.
        if (resultTypeChanged) {
            index = 0;
            resultTypeChanged = false;
        }

        // The data sets are built from the field lists, not from the parameters. This order fixes
        // each series' colour and legend position.
        dataSets.add(createDataSet(this.normalItems, "普通跟进", getResources().getColor(R.color.crm_color_orange)));
        dataSets.add(createDataSet(this.outdoorItems, "拜访", getResources().getColor(R.color.color_57B7FC)));
        dataSets.add(createDataSet(this.reportItems, "汇报", getResources().getColor(R.color.color_54C4E8)));
        dataSets.add(createDataSet(this.taskItems, "任务", getResources().getColor(R.color.color_40A276)));
        dataSets.add(createDataSet(this.scheduleItems, "日程", getResources().getColor(R.color.color_6ECD84)));
        dataSets.add(createDataSet(this.projectItems, "项目", getResources().getColor(R.color.color_FEC546)));
        dataSets.add(createDataSet(this.approvalItems, "审批", getResources().getColor(R.color.color_F6A93E)));

        LineData lineData = new LineData(labels, dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
        // Highlighting through the touch path makes the chart call onValueSelected, so the header
        // and count labels update without a tap.
        lineChart.highlightTouch(new Highlight(index, 0));
        lineChart.animateX(1000);
    }

    /**
     * One entry per item, with the statistic as the y value and the list position as the x index,
     * so positions line up with the labels in bindChartData.
     */
    private LineDataSet createDataSet(List<CrmStatisticsModel> items, String label, int color) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CrmStatisticsModel model = items.get(i);
            entries.add(new Entry(model.statistics, i));
        }
        // The pixel values are turned into dip and truncated to int before they are used as the
        // line width and circle size.
        int lineWidth = AndroidUtils.pxToDip(6.0f);
        int circleRadius = AndroidUtils.pxToDip(14.0f);
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setLineWidth(lineWidth);
        dataSet.setCircleSize(circleRadius);
        dataSet.setDrawCircles(false);
        // The highlight colour comes from black_0_percent, and the horizontal highlight line is
        // turned off below.
        dataSet.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        return dataSet;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        int index = h.getXIndex();
        updateSelectTime(index);
        updateMonthText();
        normalCountText.setText(String.valueOf(normalItems.get(index).statistics));
        outsideReportCountText.setText(String.valueOf(outdoorItems.get(index).statistics));
        reportCountText.setText(String.valueOf(reportItems.get(index).statistics));
        taskCountText.setText(String.valueOf(taskItems.get(index).statistics));
        scheduleCountText.setText(String.valueOf(scheduleItems.get(index).statistics));
        projectCountText.setText(String.valueOf(projectItems.get(index).statistics));
        approvalCountText.setText(String.valueOf(approvalItems.get(index).statistics));
        prefs.edit().putLong("record_selected_time", selectTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds the department button label and also sets its text colour. With no contacts it shows
     * the placeholder in the normal colour. Otherwise it shows the full names joined by "、" in
     * orange, cut to 8 characters plus "...". Example: "张三", "李四" and "王五六七" join to 10
     * characters, so the label is "张三、李四、王五...".
     */
    private String buildContactNames(List<Contact> contacts) {
        String showName;
        if (contacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            showName = "选择部门或人员";
        } else {
            departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder nameBuilder = new StringBuilder();
            for (Contact contact : contacts) {
                nameBuilder.append(contact.getFullName()).append('、');
            }
            // Removes the trailing separator added after the last name.
            if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
                nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            }
            if (nameBuilder.length() > 8) {
                showName = nameBuilder.subSequence(0, 8) + "...";
            } else {
                showName = nameBuilder.toString();
            }
        }
        return showName;
    }

    /**
     * EventBus callback for curve updates, including the one loadData posts. It takes the event's
     * selectTime and year, syncs the year popup and label, and clears all lists before binding,
     * because bindChartData appends. The contact selection is then set from the event's ids.
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        selectTime = event.selectTime;
        prefs.edit().putLong("record_selected_time", selectTime).apply();
        int year = DateUtils.getYear(selectTime);
        selectYear = year;
        // Keeps the year popup's checked entry in step with a year that came from the event rather
        // than from the popup.
        yearPopup.setCurrentSelection(year + "年");
        normalItems.clear();
        taskItems.clear();
        reportItems.clear();
        outdoorItems.clear();
        scheduleItems.clear();
        projectItems.clear();
        approvalItems.clear();
        dataSets.clear();
        bindChartData(event.normalItems, event.outdoorItems,
                event.reportItems, event.taskItems, event.scheduleItems, event.projectItems, event.approvalItems);
        yearView.setText(year + "年");

        selectedContactIds.clear();
        selectedContactIds.addAll(event.contactsModels);
        departmentView.setText(buildContactNames(ContactManager.getInstance().getContacts(selectedContactIds)));
    }

    /**
     * Adds the rank entry to the toolbar, using the shared single-icon menu with its own title and
     * icon.
     */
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
        if (item.getItemId() == R.id.iv_right) {
            StatisticFacade.trackCustomEvent("M10269");
            // Opens the ranking for the current period and time unit.
            Intent intent = CrmRankActivity.buildIntent(this, selectTime, resultType, 2);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that events posted after destruction do not reach this activity's
        // released views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide is requested every time the window gains focus. Whether it is actually shown
        // depends on UserGuideWindow and its "guide_for_rank" key.
        if (hasFocus) {
            showGuideWindow();
        }
    }

    private void showGuideWindow() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_rank");
        builder.addStep(anchorView, 1, getString(R.string.guide_for_rank))
                .build().show();
    }
}
