/*
 * Shows a yearly stacked bar chart of contract figures in one of two modes (activityType 1 or 2),
 * filtered by year, time unit, scope type and a list of selected contact ids. onCreate first reads
 * the filter state, either from deep-link extras or from per-user SharedPreferences, then builds
 * the filter popups and the chart. loadData asks CrmStatisticsApi for a list of
 * ContractStatisticModel, and its callback feeds showChartData, which rebuilds the bars, rescales
 * the y axis and highlights one bar. That highlight fires onValueSelected, which turns the bar
 * index into selectedTime, refreshes the header texts and saves the time. Filter changes from the
 * popups, the contact book and EventBus events all change the shared fields and call loadData
 * again; most of them also save the choice under a preference key that differs per mode.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.OnContractScopeChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsTimeChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.SingleClickListener;
import com.pelvara.design.widget.chart.ChartValueFormatter;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ConvertUtils;
import com.pelvara.lib.sdk.utils.DisplayUtils;
import com.pelvara.lib.sdk.utils.TimeFormatUtils;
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
 * The activity opens either through buildIntent or through the deep-link route on this annotation.
 * initParams recognises the deep-link path by the boolean extra "is_deep_link_flag". The class
 * implements the chart selection listener, so selecting a bar sets the period shown in the header.
 */
@DeepLink("qywzk://crm/statistics/contract")
public class CrmContractStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    //合同类型标识
    public static final String ACTIVITY_TYPE = "activityType";

    /**
     * These are the drop-down selectors for year, time unit and scope type. Each is built once in
     * initViews with a listener that dismisses it, updates the matching field and reloads only
     * when the chosen value differs from the current one.
     */
    private OneLinkagePopupWindow yearPopup;
    private OneLinkagePopupWindow scopeTypePopup;
    private OneLinkagePopupWindow timeUnitPopup;

    /**
     * These condition texts form the filter bar. Their right-hand arrow drawable switches to the
     * up arrow when the related popup opens and back to the down arrow in that popup's dismiss
     * listener.
     */
    private IconCompoundText yearCondition;
    private IconCompoundText timeUnitCondition;
    private IconCompoundText departmentCondition;
    private IconCompoundText scopeTypeCondition;

    /**
     * monthText shows the selected period and countText the count1-to-count2 percentage. The two
     * summary texts show the raw values; all four are refreshed from onValueSelected.
     */
    private TextView monthText, countText, summaryText1, summaryText2;
    private CrmBarChart chart;
    private TopIndicatorDivider indicator;

    /**
     * Created lazily on the first tap of the department condition and reused afterwards, so its
     * scope callback is registered only once.
     */
    private ContactScopeLoader departmentPicker;

    //当前查询年
    private int year;

    //人员范围
    private List<Long> selectedContactIds = new ArrayList<>();

    //当前结果：按月，按周，按日，按季度
    private int resultType = 1;

    //合同金额 或 合同回款 按负责人，按签约人
    private int scopeType = 1;

    /**
     * Defaults to 1. initParams, loadData and showSummary act only on 1 or 2, while the title,
     * legend, colours and preference keys treat any value other than 1 as the second mode.
     */
    private int activityType = 1;

    //筛选时间范围内
    private long selectedTime;

    /**
     * Holds a copy of the last list returned by the API. onValueSelected indexes into it with the
     * highlighted bar's x index, so its order must match the bars built in showChartData.
     */
    private List<ContractStatisticModel> statisticList = new ArrayList<>();

    /**
     * A per-user preferences file that stores the selected time, scope type, result type and
     * contact ids separately for each mode.
     */
    private SharedPreferences preferences;

    //参数已经改变
    private boolean resultChanged;

    /**
     * Both values are reset to zero in every showChartData call. maxValue ends up as the tallest
     * stack top of the current data and is the input to computeAxisMax.
     */
    private float maxValue,minValue;

    /**
     * @param activityType 1,合同金额 2,合同回款
     */
    public static Intent buildIntent(Context context, int activityType) {
        // On the non-deep-link path, initParams reads this extra back and defaults to 1 when it is
        // absent.
        Intent intent = new Intent(context, CrmContractStatisticsActivity.class);
        intent.putExtra(ACTIVITY_TYPE, activityType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_statistic);

        // Registered for the activity's whole lifetime and unregistered in onDestroy. The onEvent
        // methods near the end of the class are the handlers.
        EventBus.getDefault().register(this);

        // This must run before initViews, because the popups take their preselected item from
        // year, resultType and scopeType.
        initParams();

        initViews();

        // initChart needs the views found in initViews. loadData comes last so that the first
        // result arrives at an already configured chart.
        initChart();

        loadData();
    }

    private void initParams() {
        // The file name includes the account's user id, so filter choices are kept separately for
        // each account on the same device.
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // On the deep-link path nothing is read from preferences, so scopeType and resultType keep
        // their field initial values. Only the mode, time and contacts come from the extras.
        if(getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            //类型 合同金额 合同回款
            if ("amount".equals(getIntent().getStringExtra("type"))) {
                activityType = 1;
            } else if ("plan".equals(getIntent().getSerializableExtra("type"))) {
                activityType = 2;
            }

            //数据查询月份
            String queryCurrentTime = intent.getStringExtra("time");
            if (TextUtils.isEmpty(queryCurrentTime)) {
                selectedTime = System.currentTimeMillis();
            }else{
                selectedTime = Long.parseLong(queryCurrentTime);
            }
            year = DateUtils.getDateField(Calendar.YEAR, selectedTime);

            //负责部门Id
            String queryScope = intent.getStringExtra("scope");
            List<String> queryScopeList;
            if (!TextUtils.isEmpty(queryScope)) {
                queryScopeList = Arrays.asList(queryScope.split(","));
                selectedContactIds.addAll(Contact.toLongIds(queryScopeList));
            }
        }else{
            // On a normal launch the extra picks the mode, and each mode restores its own saved
            // time, scope type, result type and contacts. With nothing saved, the time is now,
            // both types are 1 and the contact list stays empty.
            activityType = getIntent().getIntExtra(ACTIVITY_TYPE, 1);
            String department = "";
            if(activityType == 1){
                selectedTime = preferences.getLong("contract_amount_selected_time", System.currentTimeMillis());
                year = DateUtils.getYear(selectedTime);
                scopeType = preferences.getInt("contract_scope_type", 1);
                resultType = preferences.getInt("contract_result_type", 1);
                department = preferences.getString("contractDepContacts", "");
            }else if(activityType == 2){
                selectedTime = preferences.getLong("contract_plan_selected_time", System.currentTimeMillis());
                year = DateUtils.getYear(selectedTime);
                scopeType = preferences.getInt("contract_plan_scope_type", 1);
                resultType = preferences.getInt("contract_plan_result_type", 1);
                department = preferences.getString("contractPlanDepContacts", "");
            }
            List<String> queryScopeList;
            // Saved contact ids are split on the "、" character before being converted to long ids.
            if (!TextUtils.isEmpty(department)) {
                queryScopeList = Arrays.asList(department.split("、"));
                selectedContactIds.addAll(Contact.toLongIds(queryScopeList));
            }
        }
    }

    private void initViews() {
        initTitleView();

        yearCondition = (IconCompoundText) findView(R.id.condition_year);
        timeUnitCondition = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentCondition = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeCondition = (IconCompoundText) findView(R.id.condition_scope_type);

        monthText = (TextView) findView(R.id.tv_contract_month);
        countText = (TextView) findView(R.id.tv_contract_count);
        summaryText1 = (TextView) findView(R.id.tv_contract_text1);
        summaryText2 = (TextView) findView(R.id.tv_contract_text2);

        chart = (CrmBarChart) findView(R.id.contract_chart);
        indicator = (TopIndicatorDivider) findView(R.id.month_indicator);
        // The detail arrow is shown only in mode 1. This matches the top_layout click handler,
        // which opens the contract list only in that mode.
        if(activityType == 1){
            findView(R.id.img_detail).setVisibility(View.VISIBLE);
        }
        else{
            findView(R.id.img_detail).setVisibility(View.INVISIBLE);
        }

        // The list runs from the current year plus 30 down to 2000, newest first. Every label
        // carries the "年" suffix, which the listener strips before parsing.
        List<String> list = new ArrayList<>();
        // 可选年份：从今年往后30年，最远到2000年
        int pastYears = 30;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = currentYear + pastYears; i >= 2000; i --) {
            list.add(i + "年");
        }

        // The preselected value must equal one of the list labels, so year is formatted with the
        // same suffix.
        yearPopup = new OneLinkagePopupWindow(this, list, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                yearPopup.dismiss();
                // Removing the suffix turns the label back into a plain integer for
                // ConvertUtils.toInt.
                value = value.replace("年","");
                int yearTemp = ConvertUtils.toInt(value);
                if(CrmContractStatisticsActivity.this.year != yearTemp){
                    CrmContractStatisticsActivity.this.year = yearTemp;
                    // A new year resets selectedTime to the start of month index 0. In month mode,
                    // the next showChartData then highlights the first bar. The new time is only
                    // saved once a bar is selected.
                    selectedTime = DateUtils.getMonthStartTime(CrmContractStatisticsActivity.this.year, 0);
                    yearCondition.setText(CrmContractStatisticsActivity.this.year + "年");
                    loadData();
                }
            }
        });
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow and hides the shared shadow overlay, however the popup
                // was closed.
                yearCondition.setCompoundDrawables(
                        null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null
                );
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });


        // Position 0 is quarter and position 1 is month, which onSelect maps to resultType 4 and
        // 1. Week (2) and day (3) cannot be picked here but are still handled by the label, time
        // and axis code.
        List<String> timeUnitList = new ArrayList<>();
        timeUnitList.add("季度");
        timeUnitList.add("月");
        String timeUnit = "月";
        // Any stored value other than 4 preselects the month entry.
        if(resultType == 4){
            timeUnit = "季度";
        }
        timeUnitPopup = new OneLinkagePopupWindow(this, timeUnitList, timeUnit, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                timeUnitPopup.dismiss();
                int typeTemp;
                if(position == 0){
                    typeTemp = 4;
                }
                else {
                    typeTemp = 1;
                }
                if(typeTemp != CrmContractStatisticsActivity.this.resultType){
                    // resultChanged makes the next showChartData highlight bar 0 instead of
                    // searching for selectedTime, which was chosen under the other unit.
                    resultChanged = true;
                    CrmContractStatisticsActivity.this.resultType = typeTemp;
                    updateTimeUnitText();
                    // The key depends on the mode, so the two modes remember their time units
                    // independently.
                    String resultTypeSpKey = "contract_result_type";
                    if(activityType != 1){
                        resultTypeSpKey = "contract_plan_result_type";
                    }
                    preferences.edit().putInt(resultTypeSpKey, resultType).apply();
                    loadData();
                }
            }
        });
        timeUnitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitCondition.setCompoundDrawables(
                        null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null
                );
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });


        // Position 0 maps to scopeType 1 and position 1 to scopeType 2. Any stored value other
        // than 1 preselects the second label.
        List<String> scopeList = new ArrayList<>();
        scopeList.add("负责人");
        scopeList.add("签约人");
        String scopeText = "负责人";
        if(scopeType != 1){
            scopeText = "签约人";
        }
        scopeTypePopup = new OneLinkagePopupWindow(this, scopeList, scopeText, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                scopeTypePopup.dismiss();
                int typeTemp;
                if(position == 0) {
                    typeTemp = 1;
                }
                else {
                    typeTemp = 2;
                }
                // Unlike a time-unit change, a scope change does not set resultChanged. The
                // current selectedTime is kept and highlighted again if it matches a bar.
                if(CrmContractStatisticsActivity.this.scopeType != typeTemp){
                    CrmContractStatisticsActivity.this.scopeType = typeTemp;
                    updateScopeTypeText();
                    String scopeTypeSpKey = "contract_scope_type";
                    if(activityType != 1){
                        scopeTypeSpKey = "contract_plan_scope_type";
                    }
                    preferences.edit().putInt(scopeTypeSpKey, scopeType).apply();
                    loadData();
                }
            }
        });
        scopeTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scopeTypeCondition.setCompoundDrawables(
                        null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null
                );
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });


        setTitle(activityType == 1? "合同金额" : "合同回款");
        // All four conditions start with the down arrow. The click handler switches the three
        // popup conditions to the up arrow while their popup is open.
        yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        departmentCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        scopeTypeCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        yearCondition.setOnClickListener(clickListener);
        timeUnitCondition.setOnClickListener(clickListener);
        departmentCondition.setOnClickListener(clickListener);
        scopeTypeCondition.setOnClickListener(clickListener);
        // top_layout holds the header texts. Its clicks go through the same listener and act only
        // in mode 1.
        findView(R.id.top_layout).setOnClickListener(clickListener);
    }

    private void initChart() {

        // The condition texts are filled from the restored state before the first load, so the
        // filter bar is correct while the request is still running.
        yearCondition.setText(year + "年");
        updateTimeUnitText();
        updateScopeTypeText();
        updateContactText();

        setupChartAxes();

        // The activity receives bar selections, including the programmatic highlight made in
        // showChartData.
        chart.setOnChartValueSelectedListener(this);

        //设置指示器的偏移量
        indicator.setOffset(DisplayUtils.dp2px(16f));
        chart.setIndicator(indicator);
        // 设置圆角
        chart.drawRoundCorner(true);
        chart.setRoundCornerRadius(5f, 5f);
    }

    /**
     * 设置图表x轴y轴等
     */
    private void setupChartAxes(){
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        float limitedMax = 6f;
        yAxis.setAxisMinValue(limitedMax);
        yAxis.setStartAtZero(true);
        yAxis.setTextColor(Color.parseColor("#9B9B9B"));
        yAxis.setValueFormatter(new ChartValueFormatter());

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33,0,0,0));
        xAxis.setLabelsToSkip(2);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // The renderer reads resultType and year each time it calls isLabelVisible, so it follows
        // unit and year changes without being replaced.
        chart.setXAxisRenderer(new CrmXAxisRenderer(chart.getViewPortHandler(), xAxis,
                chart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean isLabelVisible(int index) {
                // Month mode labels every second bar (indices 0, 2, 4 …, that is 1月, 3月 …), week
                // mode every tenth bar and quarter mode all bars. Day mode labels only days that
                // start a month whose DateUtils.getMonth value is even; an unknown unit shows no
                // labels.
                boolean hasLabel = true;
                if (resultType == 1){ //按月
                    hasLabel = index % 2 == 0;
                }else if(resultType == 2){ //按周
                    hasLabel = index % 10 == 0;
                }else if(resultType == 3){ //按日
                    // index is zero-based while the day-of-year argument is one-based, hence index
                    // + 1.
                    long startTime = DateUtils.getYearDayStartTime(year, (index + 1));
                    hasLabel = DateUtils.isFirstDayOfMonth(startTime)&&DateUtils.getMonth(startTime)%2==0;
                }else if(resultType == 4){ //按季
                    hasLabel = true;
                }else{
                    hasLabel = false;
                }
                return hasLabel;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });
        // A circular legend form is used because the legend lists the two stack labels set in
        // showChartData.
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setXEntrySpace(62f);

        chart.setMaxVisibleValueCount(60);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setDescription("");
        chart.setNoDataText("");

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);
        chart.animateY(1000);

        YAxis y;
        y = chart.getAxisLeft();
        y.setEnabled(true);
        y = chart.getAxisRight();
        y.setEnabled(false);

        // Dragging is allowed while all scaling is off, so touches only scroll through and select
        // bars at a fixed zoom.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // This sets highlighting on whatever data the chart already holds. When called from
        // onCreate, before the first load, there is no data yet.
        if (chart.getData() != null) {
            ( (BarData)chart.getData()).setHighlightEnabled(true);
        }
    }

    /**
     * One listener serves the four conditions and the header. Each popup anchors under top_divider
     * and shows the shared shadow view, which its dismiss listener hides again.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.condition_year:
                    yearCondition.setCompoundDrawables(
                            null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null
                    );
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    yearPopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_time_unit:
                    timeUnitCondition.setCompoundDrawables(
                            null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null
                    );
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    timeUnitPopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_department:
                    // The loader is built once. Its callback opens the contact book each time a
                    // principal scope is resolved.
                    if (departmentPicker == null) {
                        departmentPicker = new ContactScopeLoader(CrmContractStatisticsActivity.this);
                        departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(List<Long> deptIds, List<Long> userIds) {
                                // The contact book is seeded with the current selectedContactIds
                                // and limited to the resolved departments and users. onSelect
                                // replaces the selection, saves it under the mode's key and
                                // reloads.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                                        "选择部门或人员",
                                        selectedContactIds,
                                        new ContactBookParam.SelectCallback() {
                                            @Override
                                            public boolean onSelect(List<Long> selectedIds, int selectedCount) {
                                                // The field's list is cleared and refilled rather
                                                // than replaced, so the instance handed to
                                                // buildMultiSelectParam is the same one that gets
                                                // updated.
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(selectedIds);
                                                updateContactText();
                                                String selectedTimeSPKey = activityType == 1 ? "contractDepContacts" : "contractPlanDepContacts";
                                                preferences.edit().putString(selectedTimeSPKey, ConvertUtils.join(selectedIds)).apply();
                                                loadData();
                                                return true;
                                            }
                                        }
                                );

                                ArrayList<ContactGroup> allSections = new ArrayList<>();
                                ArrayList<ContactGroup> depSections = new ArrayList<>();
                                // Departments form one group section titled 部门 only when any ids
                                // were resolved. Members are split into sections by
                                // ContactManager.buildSections and appended after the
                                // department section.
                                if (!deptIds.isEmpty()) {
                                    ContactGroup depSection = new ContactGroup();
                                    depSection.selected = true;
                                    depSection.name = "部门";
                                    depSection.contacts = ContactManager.getInstance().getContacts(deptIds);
                                    depSections.add(depSection);
                                }

                                ArrayList<ContactGroup> memberSections = new ArrayList<>();
                                ContactManager.buildSections(ContactManager.getInstance().getContacts(userIds), memberSections);
                                allSections.addAll(depSections);
                                allSections.addAll(memberSections);

                                param.sourceSections = allSections;
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmContractStatisticsActivity.this, param);
                            }
                        });
                    }
                    // The scope is reloaded on every tap, and the callback above opens the contact
                    // book once it resolves.
                    departmentPicker.loadPrincipalScope();
                    break;
                case R.id.condition_scope_type:
                    scopeTypeCondition.setCompoundDrawables(
                            null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null
                    );
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    scopeTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.top_layout:
                    //合同明细
                    if(activityType == 1){
                        // Only mode 1 has a detail list. In mode 2 this tap does nothing, matching
                        // the hidden img_detail.
                        startActivity(ContractStatisticListActivity.buildIntent(CrmContractStatisticsActivity.this));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the resultType codes 1 to 4 to their labels. Any other value leaves the text unchanged.
     */
    private void updateTimeUnitText() {
        if(resultType ==  1){
            timeUnitCondition.setText("按月");
        }else if(resultType ==  2){
            timeUnitCondition.setText("按周");
        }else if(resultType ==  3){
            timeUnitCondition.setText("按日");
        }else if(resultType ==  4){
            timeUnitCondition.setText("按季度");
        }
    }

    private void updateScopeTypeText() {
        if(scopeType ==  1){
            scopeTypeCondition.setText("按负责人");
        }else if(scopeType ==  2){
            scopeTypeCondition.setText("按签约人");
        }
    }

    /**
     * Joins the found contacts' names with "、" and cuts the result to the first 8 characters plus
     * "..." when it is longer. When no contact is found for the selected ids, including an empty
     * selection, the placeholder is shown in the neutral colour.
     */
    private void updateContactText() {
        List<Contact> contacts = ContactManager.getInstance().getContacts(selectedContactIds);
        if (contacts.isEmpty()) {
            departmentCondition.setTextColor(getResources().getColor(R.color.color_333333));
            departmentCondition.setText("选择部门或人员");
        } else {
            departmentCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder nameBuilder = new StringBuilder();
            for (Contact contact : contacts) {
                nameBuilder.append(contact.getFullName()).append('、');
            }
            // Drops the separator appended after the last name.
            if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
                nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            }
            if (nameBuilder.length() > 8) {
                departmentCondition.setText(nameBuilder.subSequence(0, 8).toString() + "...");
            } else {
                departmentCondition.setText(nameBuilder.toString());
            }
        }
    }

    /**
     *
     * @param index x轴的index
     */
    private void updateSelectedTime(int index){
        // Turns a zero-based bar index into the start time of that period. Month mode passes the
        // index unchanged, while week, day and quarter pass index + 1; for example, bar 2 in
        // quarter mode becomes getQuarterStartTime(year, 3). An unknown unit leaves selectedTime
        // unchanged.
        if(resultType == 1){ //按月
            selectedTime = DateUtils.getMonthStartTime(year, index);
        }else if(resultType == 2){ //按周
            selectedTime = DateUtils.getWeekStartTime(year, index + 1);
        }else if(resultType == 3){ //按日
            selectedTime = DateUtils.getYearDayStartTime(year, index + 1);
        }else if(resultType == 4){ //按季
            selectedTime = DateUtils.getQuarterStartTime(year, index + 1);
        }
    }

    /**
     * Month and day periods are formatted from selectedTime. Week and quarter periods combine the
     * year field with the week or quarter number that DateUtils derives from selectedTime.
     */
    private void updateMonthText() {
        String monthStr;
        if(resultType == 1){ //按月
            monthStr = TimeFormatUtils.format(selectedTime, "yyyy年M月");
            monthText.setText(monthStr);
        }else if(resultType == 2){  //按周
            monthStr = year + "年" + "第" + DateUtils.getWeekOfYear(selectedTime) + "周";
            monthText.setText(monthStr);
        }else if(resultType == 3){  //按日
            monthStr = TimeFormatUtils.format(selectedTime, "yyyy年M月d日");
            monthText.setText(monthStr);
        }else if(resultType == 4){  //按季度
            monthStr =  year + "年" + "第" + DateUtils.getQuarter(selectedTime) + "季度";
            monthText.setText(monthStr);
        }
    }

    /**
     * Both modes send the same four filter values, year, resultType, scopeType and
     * selectedContactIds, to CrmStatisticsApi. Each callback, on success or error, calls
     * dismissLoading to balance this showLoading.
     */
    private void loadData() {
        showLoading();
        if (activityType == 1) { //合同金额,合同统计
            CrmStatisticsApi.loadContractAmountCurve(this, year, resultType, scopeType, selectedContactIds, new ResultCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    // The first callback argument is cast unchecked to the model list. The chart
                    // is rebuilt before the loading indicator is dismissed.
                    List<ContractStatisticModel> modelList = (List<ContractStatisticModel>) objs[0];
                    showChartData(modelList);
                    dismissLoading();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CrmContractStatisticsActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });
        } else if (activityType == 2) { //合同回款
            CrmStatisticsApi.loadContractPaidCurve(this, year, resultType, scopeType, selectedContactIds, new ResultCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    List<ContractStatisticModel> modelList = (List<ContractStatisticModel>) objs[0];
                    showChartData(modelList);
                    dismissLoading();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CrmContractStatisticsActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Divides yMax by 10 until it drops below 1 while scaleFactor counts the divisions. It then
     * keeps two digits rounded up by the 0.01 added before truncation, scales back, adds 1 and
     * applies a floor of 6. For example, 3456 becomes 0.3456 with a factor of 10000; (int)(35.56)
     * is 35, so the result is 3501. For 0 or less the loop never runs, giving 1.01, so the result
     * is 6.
     */
    private float computeAxisMax(float yMax) {
        float scaleFactor = 1f;
        while (yMax >= 1) {
            yMax /= 10;
            scaleFactor *= 10;
        }
        float limitedMax = 6f;
        // 保留两位有效数字后加1，最小为6
        float abnormalMax = scaleFactor * (int) ((yMax + 0.01) * 100.0) / 100.0F + 1.0F;
        return abnormalMax >= limitedMax ? abnormalMax : limitedMax;
    }

    /**
     * Builds one x label and one two-part stacked entry per model, in list order. It highlights
     * the bar whose period start equals selectedTime (bar 0 if none matches), sets the axis top,
     * replaces the chart data and posts the raw list on EventBus.
     */
    private void showChartData(List<ContractStatisticModel> modelList) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> vals = new ArrayList<BarEntry>();

        int highLightIndex = 0;

        // statisticList is replaced before the chart is rebuilt, so onValueSelected, fired by the
        // highlight below, reads the new data.
        statisticList.clear();
        statisticList.addAll(modelList);

        minValue = 0;
        maxValue = 0;

        int size = statisticList.size();
        // Each unit builds its label and the period start in the same way as updateSelectedTime,
        // so a saved selectedTime matches exactly one bar start.
        for(int i = 0; i < size; i++){
            if(resultType ==  1){
                xVals.add(i + 1 + "月");
                long startTime = DateUtils.getMonthStartTime(year, i);
                if(selectedTime == startTime){
                    highLightIndex = i;
                }
            } else if(resultType ==  2){
                xVals.add("第" + (i + 1) + "周");
                long startTime = DateUtils.getWeekStartTime(year, i + 1);
                if(selectedTime == startTime){
                    highLightIndex = i;
                }
            }else if(resultType ==  3){
                xVals.add(DateUtils.formatDayOfYear(year, i + 1));
                long startTime = DateUtils.getYearDayStartTime(year, i + 1);
                if(selectedTime == startTime){
                    highLightIndex = i;
                }
            }else if(resultType ==  4){
                xVals.add("第" + (i + 1) + "季度");
                long startTime = DateUtils.getQuarterStartTime(year, i + 1);
                if(selectedTime == startTime){
                    highLightIndex = i;
                }
            }

            // Each bar stacks count1 at the bottom and count2 minus count1 on top, so the stack
            // top equals count2. For example, count1 3 and count2 10 gives segments 3 and 7 with a
            // top of 10, and maxValue then becomes at least 10.
            float[] vys = new float[2];
            if (activityType == 1) {
                ContractStatisticModel model = statisticList.get(i);
                vys[0] = (float) model.count1;
                vys[1] = (float) (model.count2 - vys[0]);
            }
            else if (activityType == 2) {
                ContractStatisticModel model = statisticList.get(i);
                vys[0] = (float) model.count1;
                vys[1] = (float) (model.count2 - vys[0]);
            }
            if(Math.max(vys[0], vys[0] + vys[1]) > maxValue){
                maxValue = Math.max(vys[0], vys[0] + vys[1]);
            }
            if(Math.min(vys[0], vys[0] + vys[1]) < minValue){
                minValue = Math.min(vys[0], vys[0] + vys[1]);
            }

            BarEntry entry = new BarEntry(vys, i);
            vals.add(entry);
        }

        // After a time-unit change the match search is overridden and the first bar is
        // highlighted.
        if(resultChanged){
            resultChanged = false;
            highLightIndex = 0;
        }

        BarDataSet set1 = new BarDataSet(vals, "");
        // The first label and colour belong to the count1 segment and the second to the part above
        // it up to count2. The data set's own label is empty, so the legend shows these stack
        // labels.
        String[] labels = new String[2];
        int[] colors = new int[2];
        if (activityType == 1) {
            labels[0] = "合同回款金额";
            labels[1] = "合同金额";
            set1.setHighLightColor(Color.parseColor("#FC8D20"));
            colors[0] = Color.parseColor("#FEA956");
            colors[1] = Color.parseColor("#33FEA956");
        } else {
            labels[0] = "合同回款记录";
            labels[1] = "合同回款计划";
            set1.setHighLightColor(Color.parseColor("#FFB487"));
            colors[0] = Color.parseColor("#FF855A");
            colors[1] = Color.parseColor("#FFE7DE");
        }
        set1.setStackLabels(labels);
        set1.setDrawValues(false);
        set1.setHighLightAlpha(255);

        set1.setColors(colors);

        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        // The axis top comes from the tallest stack top; for example, a maxValue of 3456 gives an
        // axis maximum of 3501.
        chart.getAxisLeft().setAxisMaxValue(computeAxisMax(maxValue));
        BarData data = new BarData(xVals, dataSets);
        chart.setData(data);
        chart.invalidate();

        //默认选择高亮
        chart.highlightTouch(new Highlight(highLightIndex, 0));
        chart.animateY(1000);

        // Other listeners receive the same list through EventBus, together with the mode it
        // belongs to.
        EventBus.getDefault().post(new OnContractStaticsChangedEvent(activityType, modelList));
    }

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        // The x index is used directly as a position in statisticList, matching the loop order in
        // showChartData.
        int index = highlight.getXIndex();
        updateSelectedTime(index);
        updateMonthText();
        ContractStatisticModel model = statisticList.get(index);
        if (model != null) {
            showSummary(model);
        }
        // Only the selected time is saved here. The year is derived from it again on the next
        // normal launch.
        String selectedTimeSPKey = activityType == 1 ? "contract_amount_selected_time" : "contract_plan_selected_time";
        preferences.edit().putLong(selectedTimeSPKey,selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * The percentage is count1 divided by count2, times 100, truncated by the int cast. Values
     * above 100 show 超100% instead.
     */
    private void showSummary(ContractStatisticModel model) {
        if (activityType == 1) { //合同金额
            int process = (int) (model.count1 / model.count2 * 100.0);
            countText.setTextColor(Color.parseColor("#ff855a"));
            countText.setText(process <= 100 ? process + "%" : "超100%");
            summaryText1.setText("合同回款金额:" + model.count1);
            summaryText2.setText("合同金额:" + model.count2);
        } else if (activityType == 2) {
            int process = (int) (model.count1 / model.count2 * 100.0);
            countText.setTextColor(Color.parseColor("#ff855a"));
            countText.setText(process <= 100 ? process + "%" : "超100%");
            summaryText1.setText("合同回款记录:" + model.count1);
            summaryText2.setText("合同回款计划:" + model.count2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem rightText = menu.findItem(R.id.iv_right);
        rightText.setTitle("排行榜");
        rightText.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // Opens the rank screen with the current time and unit. The last argument is 3 in mode
            // 1 and 4 otherwise.
            startActivity(activityType == 1 ? CrmRankActivity.buildIntent(CrmContractStatisticsActivity.this, selectedTime, resultType, 3)
                    : CrmRankActivity.buildIntent(CrmContractStatisticsActivity.this, selectedTime, resultType, 4));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When another screen changes the time, the year follows it and data reloads for that year.
     * This time is not saved to preferences here.
     */
    public void onEvent(OnContractStaticsTimeChangedEvent event) {
        selectedTime = event.mTime;
        year = DateUtils.getYear(selectedTime);
        yearCondition.setText(year + "年");
        yearPopup.setCurrentSelection(year + "年");
        updateMonthText();
        loadData();
    }

    /**
     * Replaces the contact selection with the event's list and reloads. Unlike the contact book
     * path, this selection is not saved to preferences.
     */
    public void onEvent(OnContractScopeChangedEvent event) {
        selectedContactIds.clear();
        selectedContactIds.addAll(event.mContacts);
        updateContactText();
        loadData();
    }

    /**
     * Any change to receivable records triggers a full reload with the current filters.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        loadData();
    }

    /**
     * Any update event for a contract model also triggers a full reload with the current filters.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the register call in onCreate, so no further events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
