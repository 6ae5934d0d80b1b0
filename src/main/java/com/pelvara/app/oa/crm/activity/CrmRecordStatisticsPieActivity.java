/*
 * Shows one period's record counts as a seven-slice pie chart, one slice per category, with a
 * matching panel of counts and a toggle between percentages and raw numbers. The starting period,
 * the whole year's seven parallel lists and the contact scope come from the
 * OnRecordCurveChangedEvent in the launch intent. resultType (1 month, 2 week, 3 day, 4 quarter)
 * picks the popup picker and how a picked time becomes an index into those lists. A pick in the
 * same year only re-renders from the lists already held, while a pick in another year or a new
 * contact scope reloads the year through CrmStatisticsApi. Each render records the shown state for
 * rollback and posts a fresh OnRecordCurveChangedEvent on EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点评统计饼图页
 */

public class CrmRecordStatisticsPieActivity extends RootActivity implements OnChartValueSelectedListener {

    /**
     * Department or person ids that scope the statistics; sent with every loadStatistics call and
     * every posted event, and replaced as a whole when the contact book returns a selection.
     */
    private ArrayList<Long> contactIds = new ArrayList<>();     // 已选部门或人员
    /**
     * The seven category lists are parallel: index i in each holds one period of the selected
     * year, and renderPieChart and updateCountTexts read the same index from all of them. Only
     * mNormalItems is bounds-checked, so the other six must be at least as long.
     */
    public ArrayList<CrmStatisticsModel> mNormalItems = new ArrayList<>();      // 正常
    public ArrayList<CrmStatisticsModel> mOutdoorItems = new ArrayList<>();     // 外勤
    public ArrayList<CrmStatisticsModel> mReportItems = new ArrayList<>();      // 报备
    public ArrayList<CrmStatisticsModel> mTaskItems = new ArrayList<>();        // 任务
    public ArrayList<CrmStatisticsModel> mScheduleItems = new ArrayList<>();    // 日程
    public ArrayList<CrmStatisticsModel> mProjectItems = new ArrayList<>();     // 项目
    public ArrayList<CrmStatisticsModel> mApprovalItems = new ArrayList<>();    // 审批
    /**
     * Per-user preferences file, since the user id is part of its name; the contact picker
     * callback writes the chosen ids to it.
     */
    private SharedPreferences prefs;
    private ContactScopeLoader departmentController;
    /**
     * Only one of these four pickers is ever built, chosen by resultType: yearLinkageController
     * for 1, monthLinkageController for 2, weekLinkageController for 3 and
     * quarterLinkageController for 4. The others stay null, and the click handler only touches the
     * one that matches.
     */
    private TextTwoLinkageController yearLinkageController;        // 年月联动选择器
    private TextThreeLinkageController monthLinkageController;     // 年周联动选择器
    private TextThreeLinkageController weekLinkageController;      // 年月日联动选择器
    private TextThreeLinkageController quarterLinkageController;   // 季度联动选择器

    private PieChart pieChart;
    private PieData pieData;
    /**
     * Starts in percent mode; togglePercentMode flips it, and both the chart formatter and the
     * count panel read it.
     */
    private boolean isPercentMode = true;
    /**
     * Start time of the picked period as returned by the DateUtils start-time helpers; it also
     * seeds each picker's selection and the condition text.
     */
    private long selectTime;
    /**
     * Only 1 to 4 have branches; any other value leaves selectedIndex at 0, builds no picker and
     * leaves the condition text unset.
     */
    private int resultType;
    private int selectedYear;                   // 已选年
    /**
     * Zero-based position of the picked period within the year's lists, e.g. week 10 is index 9.
     */
    private int selectedIndex;                  // 已选点
    /**
     * Snapshot that renderPieChart writes before drawing; a failed load copies it back into the
     * selected fields, because the lists still hold the shown data.
     */
    private long shownTime;                     // 已显示的时间
    private int shownYear;                      // 已显示的年
    private int shownIndex;                     // 已显示的点
    /**
     * Overlay shown while a picker popup is open; each picker's dismiss listener hides it again.
     */
    private View coverLayout;
    private TextView conditionYearView;         // 筛选条件—时间
    private IconCompoundText departmentView;    // 筛选条件—部门
    private IconCompoundText displayTypeView;   // 百分比或者正常值显示

    private TextView normalCountView;
    private TextView outdoorCountView;
    private TextView reportCountView;
    private TextView taskCountView;
    private TextView scheduleCountView;
    private TextView projectCountView;
    private TextView approvalCountView;
    private TopIndicatorDivider monthIndicator;

    private Drawable arrowDownIcon; // 下箭头
    private Drawable arrowUpIcon; // 上箭头

    /**
     * Builds the launch intent; onCreate reads the same "event" key back with
     * getSerializableExtra, so the event must travel as a Serializable.
     */
    public static Intent getIntent(Context context, OnRecordCurveChangedEvent commentModel) {
        Intent intent = new Intent(context, CrmRecordStatisticsPieActivity.class);
        intent.putExtra("event", commentModel);
        return intent;
    }

    /**
     * Order matters: the event must be copied into the fields before the condition text, the
     * selected index and the picker are derived from them, and renderPieChart runs before the
     * pickers exist because it only needs the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics_pie);
        a();
        setTitle("");
        // Preferences are keyed by the current account's user id, so each user's saved scope is
        // kept separate.
        prefs = getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);

        // 初始化筛选条件
        conditionYearView = (TextView) findViewById(R.id.condition_year);
        conditionYearView.setOnClickListener(clickListener);
        departmentView = (IconCompoundText) findViewById(R.id.condition_department);
        departmentView.setOnClickListener(clickListener);
        coverLayout = findViewById(R.id.cover_layout);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.drawArrowFromCenter(true);
        monthIndicator.setOffset(AndroidUtils.dipToPx(16));
        // setCompoundDrawables uses the drawable's own bounds, so the bounds (6 by 4 dp) must be
        // set first or the arrow would not be drawn at that size.
        arrowDownIcon = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        arrowDownIcon.setBounds(0, 0, AndroidUtils.dipToPx(6), AndroidUtils.dipToPx(4));
        arrowUpIcon = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpIcon.setBounds(0, 0, AndroidUtils.dipToPx(6), AndroidUtils.dipToPx(4));
        conditionYearView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5)); // 设置图片和text之间的间距
        conditionYearView.setCompoundDrawables(null, null, arrowDownIcon, null);
        departmentView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5)); // 设置图片和text之间的间距
        departmentView.setCompoundDrawables(null, null, arrowDownIcon, null);
        // 读取传入的统计数据
        OnRecordCurveChangedEvent event = (OnRecordCurveChangedEvent) getIntent().getSerializableExtra("event");
        // Without an event all lists stay empty and resultType stays 0, so renderPieChart returns
        // at its bounds check and no picker is created.
        if (event != null) {
            this.mNormalItems.addAll(event.normalItems);
            this.mOutdoorItems.addAll(event.outdoorItems);
            this.mReportItems.addAll(event.reportItems);
            this.mTaskItems.addAll(event.taskItems);
            this.mScheduleItems.addAll(event.scheduleItems);
            this.mProjectItems.addAll(event.projectItems);
            this.mApprovalItems.addAll(event.approvalItems);
            this.contactIds.addAll(event.contactsModels);

            this.resultType = event.resultType;
            this.selectTime = event.selectTime;
            // The year is derived from selectTime, so later year comparisons in the pickers test
            // against the year of the period passed in.
            this.selectedYear = DateUtils.getYear(selectTime);
        }
        // Needs resultType, selectTime and selectedYear already set, since each branch formats
        // from them.
        updateConditionText();
        departmentView.setText(formatContactNames(ContactManager.getInstance().getContacts(contactIds)));

        // 指标分析
        normalCountView = (TextView) findViewById(R.id.tv_normal_record_count);
        outdoorCountView = (TextView) findViewById(R.id.tv_outside_report_count);
        reportCountView = (TextView) findViewById(R.id.tv_report_count);
        taskCountView = (TextView) findViewById(R.id.tv_task_record_count);
        scheduleCountView = (TextView) findViewById(R.id.tv_schedule_record_count);
        projectCountView = (TextView) findViewById(R.id.tv_project_record_count);
        approvalCountView = (TextView) findViewById(R.id.tv_approval_record_count);
        // 百分比切换按钮初始化
        displayTypeView = (IconCompoundText) findViewById(R.id.btn_display_type);
        // The display-type icon gets explicit 6 by 4 dp bounds for the same reason as the arrows,
        // and is placed on the left side.
        displayTypeView.setTextColor(getResources().getColor(R.color.crm_color_orange));
        displayTypeView.setOnClickListener(clickListener);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_pie_display);
        drawable.setBounds(0, 0, AndroidUtils.dipToPx(6), AndroidUtils.dipToPx(4));
        displayTypeView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5)); // 设置图片和text之间的间距
        displayTypeView.setCompoundDrawables(drawable, null, null, null);

        /* 绘制饼图 */
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        // With the hole disabled the slices fill the whole circle, so the transparent-circle
        // settings below have no hole to draw around.
        pieChart.setDrawHoleEnabled(false);  // 去除中央区域

        pieChart.setRotationAngle(270);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);  // 设置是否可以转动
        pieChart.setOnChartValueSelectedListener(this);  // 赋予点击触发的回调函数

        // 按统计类型确定选中项
        if (resultType == 1) {
            selectedIndex = DateUtils.getMonth(selectTime);
        } else if (resultType == 2) {
            selectedIndex = DateUtils.getWeekOfYear(selectTime) - 1;
        } else if (resultType == 3) {
            selectedIndex = DateUtils.getDayOfYear(selectTime) - 1;
        } else if (resultType == 4) {
            selectedIndex = DateUtils.getQuarter(selectTime) - 1;
        }

        // The first render also posts an OnRecordCurveChangedEvent built from the lists just
        // copied in.
        renderPieChart(selectedIndex);

        // Plays a 1.5 second vertical reveal on the first draw; updateChartFormat, called inside
        // the render, has already started the same animation.
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        /* 构建底部图例 */
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXEntrySpace(32);
        legend.setYEntrySpace(0);
        legend.setTextSize(11f);
        // Legend text is the same mid grey as elsewhere at alpha 100 of 255, so it reads lighter
        // than the labels.
        legend.setTextColor(Color.argb(100, 0x99, 0x99, 0x99));
        legend.setYOffset(10f);

        // 初始化三联选择器
        List<String> listYears = new ArrayList<>();
        List<String> listMonths = new ArrayList<>();
        Map<String, List<String>> anotherLabels = new HashMap<>();
        // 填充月数据
        for (int i = 1; i <= 12; i++) {
            listMonths.add(i + "");
        }
        // 填充年数据
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        for (int i = curYear; i >= 2000; i--) {
            listYears.add(i + "");
            anotherLabels.put(i + "", listMonths);
        }
        // Month view uses a two-level picker, year then month, fed by the year-to-month map built
        // above.
        if (resultType == 1) { // 月视图
            yearLinkageController = new TextTwoLinkageController(this, listYears, anotherLabels);
            yearLinkageController.setOnSelectedListener(new TextTwoLinkageController.TwoLevelListener() {
                @Override
                public void onSelected(String firstLabel, int firstIndex, String secondLabel, int secondIndex) {
                    // Month labels are one-based, so label "3" gives index 2 and the start time of
                    // that month. selectTime is updated before the unchanged-pick check.
                    int year = StringUtils.toInt(firstLabel);
                    int month = StringUtils.toInt(secondLabel);
                    selectTime = DateUtils.getMonthStartTime(year, month - 1);
                    // Picking the period already selected does nothing further: no render and no
                    // reload.
                    if (selectedYear == year && selectedIndex == month - 1) {
                        return;
                    }
                    selectedIndex = month - 1;
                    // Within the same year the lists already cover every month, so only a
                    // re-render is needed. A new year sets selectedYear first, because
                    // loadStatistics requests data for selectedYear and renders selectedIndex when
                    // the data arrives.
                    if (year == selectedYear) {
                        renderPieChart(selectedIndex);
                    } else {
                        selectedYear = year;
                        loadStatistics();
                    }
                }
            });
            // On dismiss, the cover and down arrow are restored and the picker is reset to the
            // current selection. After a cancelled pick or a failed load, the popup therefore
            // reopens on what is actually selected.
            yearLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    conditionYearView.setCompoundDrawables(null, null, arrowDownIcon, null);
                    yearLinkageController.setSelection(selectedYear + "", DateUtils.getDateField(Calendar.MONTH, selectTime) + "");
                }
            });
            // Positions the picker on the incoming period before it is first shown.
            yearLinkageController.setSelection(selectedYear + "", DateUtils.getDateField(Calendar.MONTH, selectTime) + "");
        } else if (resultType == 2) { // 周视图
            monthLinkageController = new TextThreeLinkageController(this, listYears,
                    new TextThreeLinkageController.LinkageDataProvider() {
                        @Override
                        public List<String> fetchSecondLevel(String firstLevel, int positionFirst) {
                            List<String> list = new ArrayList<>();
                            int total = DateUtils.getWeekCountOfYear(StringUtils.toInt(firstLevel));
                            for (int i = 1; i <= total; i++) {
                                list.add(i + "" + "");
                            }
                            return list;
                        }

                        @Override
                        public List<String> fetchThirdLevel(String firstLevel, int positionFirst, String secondLevel, int positionSecond) {
                            // Never consulted for a third level, since the controller is built
                            // with TWO_LEVEL.
                            return null;
                        }
                    }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            monthLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String firstLevel, int positionFirst, String secondLevel, int positionSecond) {
                    // positionSecond is the zero-based week position: picking label "10" gives
                    // position 9, the start of week 10 and index 9. There is no unchanged-pick
                    // check here, so picking the same week again re-renders and re-posts.
                    int year = StringUtils.toInt(firstLevel);
                    // 获取开始时间
                    selectTime = DateUtils.getWeekStartTime(year, positionSecond + 1);
                    selectedIndex = positionSecond;
                    if (selectedYear == year) {
                        renderPieChart(selectedIndex);
                    } else {
                        selectedYear = year;
                        loadStatistics();
                    }
                }

                @Override
                public void onThreeLevelSelected(String firstLevel, int positionFirst, String secondLevel, int positionSecond, String thirdLevel, int positionThird) {
                }
            });
            monthLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    conditionYearView.setCompoundDrawables(null, null, arrowDownIcon, null);
                    // Same reset-on-dismiss as the month view, using the week number of
                    // selectTime.
                    monthLinkageController.setSelection(selectedYear + "", DateUtils.getWeekOfYear(selectTime) + "" + "", "");
                }
            });
            monthLinkageController.setSelection(selectedYear + "", DateUtils.getWeekOfYear(selectTime) + "" + "", "");
        } else if (resultType == 3) { // 日视图
            weekLinkageController = new TextThreeLinkageController(this, listYears,
                    new TextThreeLinkageController.LinkageDataProvider() {
                        @Override
                        public List<String> fetchSecondLevel(String firstLevel, int positionFirst) {
                            // Every year offers the same shared 12-month list.
                            return listMonths;
                        }

                        @Override
                        public List<String> fetchThirdLevel(String firstLevel, int positionFirst, String secondLevel, int positionSecond) {
                            // The zero-based month position goes straight to
                            // DateUtils.getMaxDayOfMonth, and the returned count becomes labels
                            // "1" to that count, e.g. 30 gives "1" to "30".
                            int year = StringUtils.toInt(firstLevel);
                            int month = positionSecond;
                            int monthTotal = DateUtils.getMaxDayOfMonth(year, month);
                            List<String> list = new ArrayList<>();
                            for (int i = 1; i <= monthTotal; i++) {
                                list.add(i + "");
                            }
                            return list;
                        }
                    });
            weekLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String year, int yearIndex, String month, int monthIndex) {

                }

                @Override
                public void onThreeLevelSelected(String year, int yearIndex, String month, int monthIndex, String day, int dayIndex) {
                    // The month and day positions are zero-based, so the day gets +1. The list
                    // index is the day-of-year minus one, e.g. month position 1 and day position 0
                    // yield the day-of-year of that date minus one.
                    int year1 = StringUtils.toInt(year);
                    // 获取开始时间
                    selectTime = DateUtils.getDayStartTime(year1, monthIndex, dayIndex + 1);
                    selectedIndex = DateUtils.getDayOfYearOf(year1, monthIndex, dayIndex + 1) - 1;
                    if (selectedYear == year1) {
                        renderPieChart(selectedIndex);
                    } else {
                        selectedYear = year1;
                        loadStatistics();
                    }
                }
            });
            weekLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    conditionYearView.setCompoundDrawables(null, null, arrowDownIcon, null);
                    weekLinkageController.setSelection(selectedYear + "", DateUtils.getDateField(Calendar.MONTH, selectTime) + ""
                            , DateUtils.getDayOfMonth(selectTime) + "");
                }
            });
            weekLinkageController.setSelection(selectedYear + "", DateUtils.getDateField(Calendar.MONTH, selectTime) + "",
                    DateUtils.getDayOfMonth(selectTime) + "");
        } else if (resultType == 4) { // 季度视图
            quarterLinkageController = new TextThreeLinkageController(this, listYears,
                    new TextThreeLinkageController.LinkageDataProvider() {
                        @Override
                        public List<String> fetchSecondLevel(String firstLevel, int positionFirst) {
                            List<String> list = new ArrayList<>();
                            for (int i = 1; i < 5; i++) {
                                list.add(i + "" + "");
                            }
                            return list;
                        }

                        @Override
                        public List<String> fetchThirdLevel(String firstLevel, int positionFirst, String secondLevel, int positionSecond) {
                            return null;
                        }
                    }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            quarterLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String firstLevel, int positionFirst, String secondLevel, int positionSecond) {
                    int year = StringUtils.toInt(firstLevel);
                    // 获取开始时间
                    selectTime = DateUtils.getQuarterStartTime(year, positionSecond + 1);
                    selectedIndex = positionSecond;
                    if (selectedYear == year) {
                        renderPieChart(selectedIndex);
                    } else {
                        selectedYear = year;
                        loadStatistics();
                    }
                }

                @Override
                public void onThreeLevelSelected(String firstLevel, int positionFirst, String secondLevel, int positionSecond, String thirdLevel, int positionThird) {
                }
            });
            quarterLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    conditionYearView.setCompoundDrawables(null, null, arrowDownIcon, null);
                    // This reset takes the year from selectTime rather than from selectedYear,
                    // unlike the other three pickers.
                    quarterLinkageController.setSelection(DateUtils.getDateField(Calendar.YEAR, selectTime) + "",
                            DateUtils.getQuarter(selectTime) + "" + "", "");
                }
            });
            quarterLinkageController.setSelection(DateUtils.getDateField(Calendar.YEAR, selectTime) + "",
                    DateUtils.getQuarter(selectTime) + "" + "", "");
        }
    }

    /**
     * Fetches a whole year of data for selectedYear, resultType and contactIds, then renders
     * selectedIndex from it. The lists are cleared and refilled in place, so the list objects held
     * by this activity and passed in posted events stay the same instances.
     */
    private void loadStatistics() {
        showLoading();
        CrmStatisticsApi.loadCommentCurve(this, selectedYear, resultType, contactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... params) {
                // The callback delivers the seven lists positionally in the same category order as
                // the slices: normal, outdoor, report, task, schedule, project, approval.
                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) params[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) params[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) params[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) params[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) params[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) params[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) params[6];

                mNormalItems.clear();
                mOutdoorItems.clear();
                mReportItems.clear();
                mTaskItems.clear();
                mScheduleItems.clear();
                mProjectItems.clear();
                mApprovalItems.clear();

                mNormalItems.addAll(normalItems);
                mOutdoorItems.addAll(outdoorItems);
                mReportItems.addAll(reportItems);
                mTaskItems.addAll(taskItems);
                mScheduleItems.addAll(scheduleItems);
                mProjectItems.addAll(projectItems);
                mApprovalItems.addAll(approvalItems);

                // Render before hiding the loading view, so the chart already shows the new year
                // when the spinner goes away.
                renderPieChart(selectedIndex);
                dismissLoading();
            }

            @Override
            public void onError(String msg) {
                // The chart and lists are left untouched. Only the selection is rolled back, so a
                // later pick in the old year is again treated as same-year, and picker dismissals
                // resync to the period actually shown.
                Toast.makeText(CrmRecordStatisticsPieActivity.this, msg, Toast.LENGTH_SHORT).show();
                // 数据仍是已显示的，选择恢复为已显示的时间
                selectTime = shownTime;
                selectedYear = shownYear;
                selectedIndex = shownIndex;
                dismissLoading();
            }
        });
    }

    /**
     * 更新筛选条件栏文字
     */
    private void updateConditionText() {
        if (resultType == 1) {
            conditionYearView.setText(com.pelvara.lib.sdk.utils.DateUtils.formatTime(selectTime, ""));
        } else if (resultType == 2) {
            conditionYearView.setText(selectedYear + "" + DateUtils.getWeekOfYear(selectTime) + "");
        } else if (resultType == 3) {
            conditionYearView.setText(com.pelvara.lib.sdk.utils.DateUtils.formatDateIso(String.valueOf(selectTime)));
        } else if (resultType == 4) {
            conditionYearView.setText(selectedYear + "" + DateUtils.getQuarter(selectTime) + "");
        }
    }

    /**
     * Fills the seven count views for selectedIndex and silently returns when the index is outside
     * the year's lists, leaving the previous text in place.
     */
    private void updateCountTexts() {
        if (selectedIndex < 0 || selectedIndex >= mNormalItems.size()) {
            return;
        }
        int normalCount = mNormalItems.get(selectedIndex).statistics;
        int outdoorCount = mOutdoorItems.get(selectedIndex).statistics;
        int reportCount = mReportItems.get(selectedIndex).statistics;
        int taskCount = mTaskItems.get(selectedIndex).statistics;
        int scheduleCount = mScheduleItems.get(selectedIndex).statistics;
        int projectCount = mProjectItems.get(selectedIndex).statistics;
        int approvalCount = mApprovalItems.get(selectedIndex).statistics;

        if (isPercentMode) {
            // The sum is over all seven categories, so every shown percentage is a share of that
            // period's total.
            int total = normalCount + outdoorCount + reportCount + taskCount + scheduleCount + projectCount
                    + approvalCount;
            // A zero total would divide by zero, so every view shows a plain zero percent instead.
            if (total == 0) {
                normalCountView.setText("0%");
                outdoorCountView.setText("0%");
                reportCountView.setText("0%");
                taskCountView.setText("0%");
                scheduleCountView.setText("0%");
                projectCountView.setText("0%");
                approvalCountView.setText("0%");
            } else {
                PercentFormatter percentFormatter = new PercentFormatter();
                // The float multiply comes first, so 3 of 4 gives 75, not integer-truncated 0; the
                // chart library's PercentFormatter then formats it.
                normalCountView.setText(percentFormatter.getFormattedValue(100f * normalCount / total, null));
                outdoorCountView.setText(percentFormatter.getFormattedValue(100f * outdoorCount / total, null));
                reportCountView.setText(percentFormatter.getFormattedValue(100f * reportCount / total, null));
                taskCountView.setText(percentFormatter.getFormattedValue(100f * taskCount / total, null));
                scheduleCountView.setText(percentFormatter.getFormattedValue(100f * scheduleCount / total, null));
                projectCountView.setText(percentFormatter.getFormattedValue(100f * projectCount / total, null));
                approvalCountView.setText(percentFormatter.getFormattedValue(100f * approvalCount / total, null));
            }
        } else {
            // Raw mode shows the integer counts unchanged.
            normalCountView.setText(String.valueOf(normalCount));
            outdoorCountView.setText(String.valueOf(outdoorCount));
            reportCountView.setText(String.valueOf(reportCount));
            taskCountView.setText(String.valueOf(taskCount));
            scheduleCountView.setText(String.valueOf(scheduleCount));
            projectCountView.setText(String.valueOf(projectCount));
            approvalCountView.setText(String.valueOf(approvalCount));
        }
    }

    /**
     * One x-value label per slice; the array must stay at seven entries to match the seven entries
     * and seven colors built in renderPieChart.
     */
    protected String[] labels = new String[]{"", "", "",
            "", "", "", ""};

    /**
     * The shown snapshot is written before the bounds check, so even an index outside the lists
     * becomes the rollback state while the chart keeps its old data. Each call builds a fresh
     * PieData, which is why updateChartFormat runs afterwards to attach the formatter to it.
     */
    private void renderPieChart(int selectIndex) {
        shownTime = selectTime;
        shownYear = selectedYear;
        shownIndex = selectIndex;
        if (selectIndex < 0 || selectIndex >= mNormalItems.size()) {
            return;
        }
        // 填充数据
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // The x-index of each entry, 0 to 6, ties it to the label and color at the same position.
        yVals1.add(new Entry(mNormalItems.get(selectIndex).statistics, 0));     // 常规
        yVals1.add(new Entry(mOutdoorItems.get(selectIndex).statistics, 1));    // 外勤
        yVals1.add(new Entry(mReportItems.get(selectIndex).statistics, 2));     // 报备
        yVals1.add(new Entry(mTaskItems.get(selectIndex).statistics, 3));       // 任务
        yVals1.add(new Entry(mScheduleItems.get(selectIndex).statistics, 4));   // 日程
        yVals1.add(new Entry(mProjectItems.get(selectIndex).statistics, 5));    // 项目
        yVals1.add(new Entry(mApprovalItems.get(selectIndex).statistics, 6));   // 审批

        ArrayList<String> xVals = new ArrayList<String>();
        Collections.addAll(xVals, labels);

        PieDataSet dataSet = new PieDataSet(yVals1, null);
        dataSet.setSliceSpace(0f);
        // A selected slice is pushed 5 units outward; slices sit with no gap between them.
        dataSet.setSelectionShift(5f);

        // 颜色填充
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.crm_color_orange));  // 正常
        colors.add(getResources().getColor(R.color.color_57B7FC));      // 外勤
        colors.add(getResources().getColor(R.color.color_54C4E8));      // 报备
        colors.add(getResources().getColor(R.color.color_40A276));      // 任务
        colors.add(getResources().getColor(R.color.color_6ECD84));      // 日程
        colors.add(getResources().getColor(R.color.color_FEC546));      // 项目
        colors.add(getResources().getColor(R.color.color_F6A93E));      // 审批
        dataSet.setColors(colors);

        pieData = new PieData(xVals, dataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);

        // Clears any highlight left over from the previous data, since the slice it pointed at now
        // holds a different period.
        pieChart.highlightValues(null);

        updateChartFormat();
        updateCountTexts();

        // Announces the new selection, with the current lists and contact ids, to any EventBus
        // subscribers; the condition text is refreshed afterwards from the same fields.
        EventBus.getDefault().post(new OnRecordCurveChangedEvent(selectTime, resultType, mNormalItems,
                mOutdoorItems, mReportItems, mTaskItems, mScheduleItems, mProjectItems,
                mApprovalItems, contactIds));
        updateConditionText();
    }

    /**
     * A SafeClickListener is shared by the time, department and display-type views, dispatching on
     * view id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                // Opens the picker that matches resultType under the condition text, flips its
                // arrow up and shows the cover. The picker's dismiss listener undoes both.
                case R.id.condition_year:// 时间联动选择
                    if (resultType == 1) {
                        yearLinkageController.show(conditionYearView);
                    } else if (resultType == 2) {
                        monthLinkageController.show(conditionYearView);
                    } else if (resultType == 3) {
                        weekLinkageController.show(conditionYearView);
                    } else if (resultType == 4) {
                        quarterLinkageController.show(conditionYearView);
                    }
                    conditionYearView.setCompoundDrawables(null, null, arrowUpIcon, null);
                    coverLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.condition_department: // 部门选择
                    // The loader and its callback are created once, on the first click; every
                    // click then asks it to load the principal scope again.
                    if (departmentController == null) {
                        departmentController = new ContactScopeLoader(CrmRecordStatisticsPieActivity.this);
                        departmentController.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(List<Long> depts, List<Long> principalContacts) {
                                // The contact book is opened with the current contactIds as its
                                // initial selection.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", contactIds
                                        , new ContactBookParam.SelectCallback() {
                                            @Override
                                            public boolean onSelect(List<Long> deptIds, int count) {
                                                // The new selection replaces the scope, updates the
                                                // label, saves the ids joined under
                                                // "commentDepContacts" and reloads the year with the
                                                // new scope. Returning true accepts the selection.
                                                contactIds.clear();
                                                contactIds.addAll(deptIds);
                                                departmentView.setText(formatContactNames(ContactManager.getInstance().getContacts(deptIds)));
                                                prefs.edit().putString("commentDepContacts", StringUtils.joinIds(deptIds)).apply();
                                                loadStatistics();
                                                return true;
                                            }
                                        });
                                ArrayList<ContactGroup> sections = new ArrayList<ContactGroup>();

                                List<ContactGroup> myselfGroups = new ArrayList<>();
                                // When the loader returns departments, their contacts form one
                                // pre-selected group listed first; the principal contacts follow
                                // in sections built by ContactManager.
                                if (!depts.isEmpty()) {
                                    ContactGroup allMember = new ContactGroup();
                                    allMember.selected = true;
                                    allMember.name = "";
                                    allMember.contacts = ContactManager.getInstance().getContacts(depts);
                                    myselfGroups.add(allMember);
                                }

                                List<ContactGroup> otherGroups = new ArrayList<ContactGroup>();
                                ContactManager.buildSections(ContactManager.getInstance().getContacts(principalContacts), otherGroups);

                                sections.addAll(myselfGroups);
                                sections.addAll(otherGroups);

                                param.sourceSections = sections;
                                // Search is limited to the sections supplied, not the whole
                                // contact book.
                                param.bGlobalSearch = false;

                                ContactBookActivity.runActivity(CrmRecordStatisticsPieActivity.this, param);
                            }
                        });
                    }
                    departmentController.loadPrincipalScope();
                    break;
                case R.id.btn_display_type:
                    // 切换百分比或者正常值显示
                    togglePercentMode();
                    break;
            }
        }
    };


    /**
     * Required by the chart listener interface; tapping a slice changes nothing on this page.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Flipping the mode updates both the chart formatter and the count panel from the same flag,
     * so they always agree.
     */
    private void togglePercentMode() {
        isPercentMode = !isPercentMode;
        updateChartFormat();
        updateCountTexts();
    }

    /**
     * setUsePercentValues makes the chart convert slice values to shares of the total, and the
     * matching formatter labels them. pieData is null until the first successful render, hence the
     * checks. Each call also replays the 1.5 second animation, including on every toggle.
     */
    private void updateChartFormat() {
        if (isPercentMode) {
            pieChart.setUsePercentValues(true);
            displayTypeView.setText("");
            if (pieData != null) {
                pieData.setValueFormatter(new PercentFormatter());
            }
        } else {
            pieChart.setUsePercentValues(false);
            displayTypeView.setText("");
            if (pieData != null) {
                pieData.setValueFormatter(new IntegerValueFormatter());
            }
        }
        pieChart.invalidate();
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Returns the department label and, as a side effect, sets its color: dark with a hint when
     * nothing is chosen, orange otherwise. Names are joined with '、', the trailing separator is
     * dropped, and anything over eight characters is cut to eight plus "...". For example,
     * "AAA、BBB、CCC" (11 characters) becomes "AAA、BBB、...".
     */
    private String formatContactNames(List<Contact> deptContacts) {
        String label;
        if (deptContacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            label = "选择部门或人员";
        } else {
            departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            for (Contact contact : deptContacts) {
                builder.append(contact.getFullName()).append('、');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (builder.length() > 8) {
                label = builder.subSequence(0, 8).toString() + "...";
            } else {
                label = builder.toString();
            }
        }
        return label;
    }

    /**
     * Inflates the shared right-icon menu and swaps in the ranking icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the ranking page for the current period and view type, passing the fixed value 2
        // as its third argument.
        if (item.getItemId() == R.id.iv_right) {
            // 打开排行榜页
            Intent intent = CrmRankActivity.buildIntent(this, selectTime, resultType, 2);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
