/*
 * Builds a dashboard screen of CRM statistics charts, each opening its own detail screen when
 * tapped. onCreate looks up and styles the charts and restores each chart's filters (year, result
 * and scope types, contact ids) from per-user SharedPreferences, then starts the chart loads. Each
 * load sets a bit in loadingFlags and shows a spinner. Its callback turns the returned models into
 * MPAndroidChart data sets and clears the bit. The click listener reads those bits so a detail
 * screen opens only after its chart has finished loading. EventBus events carrying fresh lists
 * redraw the matching chart through the same show methods the loads use.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.condition.SearchCustomerCondition;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Registered as a deep link target through the DeepLinkDispatch annotation, so the screen can be
 * opened from a URI as well as from buildIntent.
 */
@DeepLink("qywzk://crm/statistics")
public class CrmStatisticsActivity extends RootActivity {

    /**
     * Keys of boolean first-run flags in the per-user preferences. loadContactIds reads one of
     * them to decide whether a chart's contact filter still has to be seeded with the current
     * user, then sets it to false.
     */
    public static final String IS_FIRST_CC = "isFirst_cc";
    public static final String IS_FIRST_RECORD = "isFirst_record";
    public static final String IS_FIRST_STATUS = "isFirst_status";
    public static final String IS_FIRST_FUNNEL = "isFirst_funnel";
    public static final String IS_FIRST_CONTRACT = "isFirst_contract";
    public static final String IS_FIRST_CONTRACT_PLAN = "isFirst_contract_plan";
    public static final String IS_FIRST_CUSTOMER_AMOUNT = "isFirst_customer_amount";
    public static final String IS_FIRST_CUSTOMER_DISTRIBUTION = "isFirst_customer_distribution";

    /**
     * Chart views found in initViews. Every style, show and loading method uses them, so initViews
     * must run first.
     */
    private CrmLineChart ccLineChart;
    private CrmLineChart commentLineChart;
    private HorizontalBarChart customerStatusChart;
    private BarChart contractAmountChart;
    private BarChart contractPaidChart;
    private ImageView ccLoadingView;
    private ImageView commentLoadingView;
    private ImageView statusLoadingView;
    private ImageView funnelLoadingView;
    private ImageView contractAmountLoadingView;
    private ImageView contractPaidLoadingView;
    /**
     * Spinner animations taken from the loading views' drawables; startLoading and stopLoading
     * start and stop them.
     */
    AnimationDrawable ccLoadingAnim;
    AnimationDrawable commentLoadingAnim;
    AnimationDrawable statusLoadingAnim;
    AnimationDrawable funnelLoadingAnim;
    AnimationDrawable contractAmountLoadingAnim;
    AnimationDrawable contractPaidLoadingAnim;

    /**
     * Copies of the last lists shown on the record line chart, one per series. showRecordCurve
     * refills them and plots these copies.
     */
    private ArrayList<CrmStatisticsModel> followUpItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> visitItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    private TextView customerStatusText;
    /**
     * Filled by a background thread in initViews. It stays null until that read finishes, and the
     * customer status click passes whatever value it holds at that moment.
     */
    private String customerStatusName;
    /**
     * Last customer status models drawn, passed to the status detail screen when its panel is
     * tapped.
     */
    private ArrayList<CustomerStatusModel> customerStatusModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractAmountModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractPaidModels = new ArrayList<>();

    /**
     * Data-set lists reused across redraws. Each show method clears its list before adding new
     * sets, so old series do not stay on the chart.
     */
    private ArrayList<ILineDataSet> ccDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> recordDataSets = new ArrayList<>();
    private ArrayList<IBarDataSet> customerStatusBarSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractAmountBarSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractPaidBarSets = new ArrayList<>();

    private int loadingFlags; // 每一个二进制位代表某一张图表是否处于数据加载中；1代表：正在加载
    /**
     * Filter values sent unchanged to the statistics requests, restored from preferences with a
     * default of 1.
     */
    private int ccResultType;
    private int recordResultType;
    private int contractResultType;
    private int contractScopeType;
    private int contractPlanResultType;
    private int contractPlanScopeType;

    /**
     * Contact ids filtering each chart's request, parsed from a separator-joined string in
     * preferences.
     */
    private ArrayList<Long> ccContactIds = new ArrayList<>();
    private ArrayList<Long> recordContactIds = new ArrayList<>();
    private ArrayList<Long> statusContactIds = new ArrayList<>();
    private ArrayList<Long> funnelContactIds = new ArrayList<>();
    private ArrayList<Long> contractContactIds = new ArrayList<>();
    private ArrayList<Long> contractPlanContactIds = new ArrayList<>();
    /**
     * Year values derived from the matching selection time by DateUtils.getYear and sent as the
     * date argument of the requests.
     */
    private int ccDateCode;
    private int recordDateCode;
    private int contractDateCode;
    private int contractPlanDateCode;

    /**
     * Selected times in milliseconds as stored in preferences; each defaults to the current time.
     */
    private long ccSelectTime;
    private long recordSelectTime;
    private long contractAmountSelectTime;
    private long contractPlanSelectTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_statistics);

        // Registering before the loads start means events posted after this point reach this
        // activity's onEvent methods.
        EventBus.getDefault().register(this);
        initToolbar();
        initViews();
        // loadPreferences must come before the loads, which read the year codes, types and contact
        // ids it fills in. initViews must come before styling and loading because both use the
        // views it looks up.
        loadPreferences();
        styleLineChart(ccLineChart);
        styleLineChart(commentLineChart);

        // Each load's callbacks touch only their own chart and loading bit, so the order in which
        // the loads complete does not matter.
        loadCcCurve();
        loadRecordCurve();
        loadCustomerStatus();
        loadFunnel();
        loadContractAmount();
        loadContractPaid();
    }

    private void styleLineChart(CrmLineChart lineChart) {
        // The legend is turned off here, so the legend styling further down has no visible effect
        // unless it is enabled again.
        lineChart.getLegend().setEnabled(false);
        YAxis rAxis = lineChart.getAxisRight();
        rAxis.setDrawGridLines(false);
        rAxis.setDrawAxisLine(false);
        rAxis.setDrawLabels(false);

        YAxis lAxis = lineChart.getAxisLeft();
        lAxis.setDrawAxisLine(false);
        lAxis.setDrawGridLines(false);
        lAxis.setDrawLabels(false);
        // The left axis starts at zero and draws no line, grid or labels, so the curves sit on an
        // invisible zero baseline.
        lAxis.setStartAtZero(true);

        // 设置X轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        // Alpha 33 of 255 gives a faint black line, the only axis line these charts draw.
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));

        // 设置描述和图例
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        // An empty description and empty no-data text keep the chart blank while its data is still
        // loading.
        lineChart.setDescription("");
        lineChart.setNoDataText("");
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);

        // disable touch gestures
        lineChart.setTouchEnabled(false);

        // disable scaling and dragging
        lineChart.setDragEnabled(false);
        // With touch, drag, scaling, pinch zoom and highlighting all off, the chart is
        // display-only.
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightEnabled(false);
        // Starts a one-second reveal animation along the x axis.
        lineChart.animateX(1000);
    }

    /**
     * Applies the shared bar chart look: no values, shadows, legend, right axis or touch, and a
     * hidden left axis that starts at zero.
     */
    private void styleBarChart(BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        chart.setDescription("");
        chart.setNoDataText("");

        // Caps value labels at 60 visible entries; the data sets built later also turn value
        // drawing off.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.animateY(1000);
        chart.getAxisLeft().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        // HorizontalBarChart is a subclass of BarChart, so this check selects the customer status
        // chart. Its x axis, which would hold the status names, is hidden entirely, while the
        // vertical contract charts keep a faint bottom axis line without labels.
        if (chart instanceof HorizontalBarChart) {
            xAxis.setEnabled(false);
            // Both branches pin the value axis to zero so bars grow from a common baseline.
            chart.getAxisLeft().setAxisMinValue(0);
        } else {
            xAxis.setEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(false);
            xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
            chart.getAxisLeft().setAxisMinValue(0);
        }
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
    }

    private void initViews() {
        setTitle("数据分析");
        customerStatusText = (TextView) findView(R.id.tv_customer_status);
        // Reads the configurable status label off the UI thread and posts setText back to it,
        // because views may only be changed on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (customerStatusText != null) {
                    // Falls back to the default label when the version table has no entry under
                    // this key.
                    customerStatusName = VersionTable.getInstance().getVersionOrDefault("customer_status_name", "客户状态");
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customerStatusText.setText(customerStatusName);
                        }
                    });
                }
            }
        });
        thread.start();

        // Every panel shares one SafeClickListener, which dispatches on the view id.
        findViewById(R.id.line_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.comment_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);
        findView(R.id.ll_contract_amount).setOnClickListener(clickListener);
        findView(R.id.ll_contract_paid).setOnClickListener(clickListener);
        findView(R.id.ll_customer_amount).setOnClickListener(clickListener);
        findView(R.id.ll_customer_distribution).setOnClickListener(clickListener);
        ccLineChart = (CrmLineChart) findViewById(R.id.cc_line_chart);
        commentLineChart = (CrmLineChart) findViewById(R.id.comment_line_chart);
        customerStatusChart = (HorizontalBarChart) findViewById(R.id.chart_customer_status);
        contractAmountChart = (BarChart) findView(R.id.chart_contract_amount);
        contractPaidChart = (BarChart) findView(R.id.chart_contract_paid);
        ccLoadingView = (ImageView) findViewById(R.id.iv_cc_loading);
        commentLoadingView = (ImageView) findViewById(R.id.iv_comment_loading);
        statusLoadingView = (ImageView) findViewById(R.id.iv_status_loading);
        funnelLoadingView = (ImageView) findViewById(R.id.iv_funnel_loading);
        contractAmountLoadingView = (ImageView) findView(R.id.iv_contract_amount_loading);
        contractPaidLoadingView = (ImageView) findView(R.id.iv_contract_paid_loading);

        // These casts require the layout to give each loading view an AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        ccLoadingAnim = (AnimationDrawable) ccLoadingView.getDrawable();
        commentLoadingAnim = (AnimationDrawable) commentLoadingView.getDrawable();
        statusLoadingAnim = (AnimationDrawable) statusLoadingView.getDrawable();
        funnelLoadingAnim = (AnimationDrawable) funnelLoadingView.getDrawable();
        contractAmountLoadingAnim = (AnimationDrawable) contractAmountLoadingView.getDrawable();
        contractPaidLoadingAnim = (AnimationDrawable) contractPaidLoadingView.getDrawable();

        // Bar styling runs here, after the bar charts are found. Line styling is done separately
        // in onCreate.
        styleBarChart(customerStatusChart);
        styleBarChart(contractAmountChart);
        styleBarChart(contractPaidChart);
    }

    /**
     * Restores every chart's filter state from a preferences file named after the signed-in user
     * id, so each account keeps its own settings.
     */
    private void loadPreferences() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("crm_statistic_" +
                Account.getInstance().getUserId(), Context.MODE_PRIVATE);

        // These year defaults use the current calendar year, but a few steps later they are
        // replaced by years computed from the selection times.
        contractDateCode = preferences.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));
        contractPlanDateCode = preferences.getInt("contract_plan_year", Calendar.getInstance().get(Calendar.YEAR));
        // Selection times default to now, so with nothing stored every chart requests the current
        // year.
        ccSelectTime = preferences.getLong("cc_selected_time", System.currentTimeMillis());
        recordSelectTime = preferences.getLong("record_selected_time", System.currentTimeMillis());
        contractAmountSelectTime = preferences.getLong("contract_amount_selected_time", System.currentTimeMillis());
        contractPlanSelectTime = preferences.getLong("contract_plan_selected_time", System.currentTimeMillis());

        // Each year code comes from its selection time: a stored time falling in year Y makes Y
        // the date argument of that chart's request.
        ccDateCode = DateUtils.getYear(ccSelectTime);
        recordDateCode = DateUtils.getYear(recordSelectTime);
        contractDateCode = DateUtils.getYear(contractAmountSelectTime);
        contractPlanDateCode = DateUtils.getYear(contractPlanSelectTime);

        ccResultType = preferences.getInt("cc_result_type", 1);
        recordResultType = preferences.getInt("record_result_type", 1);
        contractResultType = preferences.getInt("contract_result_type", 1);
        contractScopeType = preferences.getInt("contract_scope_type", 1);
        contractPlanResultType = preferences.getInt("contract_plan_result_type", 1);
        contractPlanScopeType = preferences.getInt("contract_plan_scope_type", 1);

        // Each chart has its own first-run flag and contact string key, so seeding and parsing
        // happen separately per chart.
        ccContactIds.addAll(loadContactIds(preferences, IS_FIRST_CC, "ccDepContacts"));
        recordContactIds.addAll(loadContactIds(preferences, IS_FIRST_RECORD, "commentDepContacts"));
        statusContactIds.addAll(loadContactIds(preferences, IS_FIRST_STATUS, "csDepContacts"));
        funnelContactIds.addAll(loadContactIds(preferences, IS_FIRST_FUNNEL, "funnelDepContacts"));
        contractContactIds.addAll(loadContactIds(preferences, IS_FIRST_CONTRACT, "contractDepContacts"));
        contractPlanContactIds.addAll(loadContactIds(preferences, IS_FIRST_CONTRACT_PLAN, "contractPlanDepContacts"));
    }

    /**
     * Returns the stored contact ids for one chart. On the first call for a key it stores the
     * current user's id as the only contact and clears the flag, so later calls read the saved
     * string. The string is split on the ideographic comma, so "12、34" yields 12 and 34, and an
     * empty string yields an empty list.
     */
    private ArrayList<Long> loadContactIds(SharedPreferences preferences, String key, String contactsKey) {
        boolean first = preferences.getBoolean(key, true);
        String ids = preferences.getString(contactsKey, "");
        if (first) {
            ArrayList<Long> userIds = new ArrayList<>();
            userIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            ids = joinContactIds(userIds);
            // apply writes in the background, but the local ids variable already holds the new
            // value, so the parsing below does not wait for the write.
            preferences.edit().putBoolean(key, false).putString(contactsKey, ids).apply();
        }

        ArrayList<Long> userIds = new ArrayList<>();
        // The empty check matters because splitting an empty string would produce one empty token
        // instead of no ids.
        if (!TextUtils.isEmpty(ids)) {
            List<String> idsList = Arrays.asList(ids.split("、"));
            if (!idsList.isEmpty()) {
                userIds.addAll(Contact.toLongIds(idsList));
            }
        }

        return userIds;
    }

    /**
     * Joins ids with the ideographic comma, adding a separator before every id but the first. [7,
     * 9] gives "7、9", and an empty list gives an empty string, which loadContactIds reads back as
     * no contacts.
     */
    private String joinContactIds(List<Long> ids) {
        // 存储的结果格式为： "1、2、4、5"
        StringBuilder selectedUserIdsBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (selectedUserIdsBuilder.length() > 0)
                selectedUserIdsBuilder.append('、');
            selectedUserIdsBuilder.append(String.valueOf(ids.get(i)));
        }
        return selectedUserIdsBuilder.toString();
    }

    /**
     * Plain explicit intent with no extras; the screen restores its filters from preferences
     * rather than from the intent.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmStatisticsActivity.class);
    }

    /**
     * @param index 1：cc图表 2：添加记录图表 3：客户状态图表 4：销售机会图表 5:合同金额 6:合同回款
     */
    private void startLoading(int index) {
        // Chart n maps to bit n-1 of loadingFlags. Chart 3 ORs in 4, and if the cc chart is also
        // loading the flags read 1 | 4 = 5. Setting a bit that is already set changes nothing, and
        // an index outside 1 to 6 does nothing.
        switch (index) {
            case 1:
                loadingFlags = loadingFlags | 1;
                ccLoadingView.setVisibility(View.VISIBLE);
                ccLoadingAnim.start();
                break;
            case 2:
                loadingFlags = loadingFlags | (1 << 1);
                commentLoadingView.setVisibility(View.VISIBLE);
                commentLoadingAnim.start();
                break;
            case 3:
                loadingFlags = loadingFlags | (1 << 2);
                statusLoadingView.setVisibility(View.VISIBLE);
                statusLoadingAnim.start();
                break;
            case 4:
                loadingFlags = loadingFlags | (1 << 3);
                funnelLoadingView.setVisibility(View.VISIBLE);
                funnelLoadingAnim.start();
                break;
            case 5:
                loadingFlags = loadingFlags | (1 << 4);
                contractAmountLoadingView.setVisibility(View.VISIBLE);
                contractAmountLoadingAnim.start();
                break;
            case 6:
                loadingFlags = loadingFlags | (1 << 5);
                contractPaidLoadingView.setVisibility(View.VISIBLE);
                contractPaidLoadingAnim.start();
                break;
        }
    }

    /**
     * Reverses startLoading for one chart. It clears the chart's bit with an AND of the inverted
     * mask, so flags of 5 become 4 after stopLoading(1), then stops the spinner and hides its view
     * so the chart shows through.
     */
    private void stopLoading(int index) {
        switch (index) {
            case 1:
                loadingFlags = loadingFlags & (~(1));
                ccLoadingAnim.stop();
                ccLoadingView.setVisibility(View.GONE);
                break;
            case 2:
                loadingFlags = loadingFlags & (~(1 << 1));
                commentLoadingAnim.stop();
                commentLoadingView.setVisibility(View.GONE);
                break;
            case 3:
                loadingFlags = loadingFlags & (~(1 << 2));
                statusLoadingAnim.stop();
                statusLoadingView.setVisibility(View.GONE);
                break;
            case 4:
                loadingFlags = loadingFlags & (~(1 << 3));
                funnelLoadingAnim.stop();
                funnelLoadingView.setVisibility(View.GONE);
                break;
            case 5:
                loadingFlags = loadingFlags & (~(1 << 4));
                contractAmountLoadingAnim.stop();
                contractAmountLoadingView.setVisibility(View.GONE);
                break;
            case 6:
                loadingFlags = loadingFlags & (~(1 << 5));
                contractPaidLoadingAnim.stop();
                contractPaidLoadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * CC图表
     */
    private void loadCcCurve() {
        // Marks the chart busy before the request, so its detail screen cannot be opened until a
        // callback clears the bit.
        startLoading(1);

        CrmStatisticsApi.loadCustomerUnionCurve(this, ccDateCode, ccResultType, ccContactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The callback returns two lists by position: customer series first, contact
                // series second.
                List<CrmStatisticsModel> customerCurveList = (List<CrmStatisticsModel>) objects[0];
                List<CrmStatisticsModel> contactCurveList = (List<CrmStatisticsModel>) objects[1];
                showCcCurve(customerCurveList, contactCurveList);

                // The bit is cleared on both success and error, so a failed request never leaves
                // the panel locked.
                stopLoading(1);
            }

            @Override
            public void onError(String errorMsg) {
                // On failure the chart keeps whatever it showed before, and only a toast reports
                // the message.
                Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                stopLoading(1);
            }
        });
    }

    /**
     * 记录线图
     */
    private void loadRecordCurve() {
        startLoading(2);

        CrmStatisticsApi.loadCommentCurve(this, recordDateCode, recordResultType, recordContactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Seven series arrive in a fixed positional order, which must match the parameter
                // order of showRecordCurve.
                List<CrmStatisticsModel> followUpList = (List<CrmStatisticsModel>) objects[0];
                List<CrmStatisticsModel> visitList = (List<CrmStatisticsModel>) objects[1];
                List<CrmStatisticsModel> reportList = (List<CrmStatisticsModel>) objects[2];
                List<CrmStatisticsModel> taskList = (List<CrmStatisticsModel>) objects[3];
                List<CrmStatisticsModel> scheduleList = (List<CrmStatisticsModel>) objects[4];
                List<CrmStatisticsModel> projectList = (List<CrmStatisticsModel>) objects[5];
                List<CrmStatisticsModel> approvalList = (List<CrmStatisticsModel>) objects[6];

                showRecordCurve(followUpList, visitList, reportList, taskList, scheduleList, projectList, approvalList);

                stopLoading(2);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                stopLoading(2);
            }
        });
    }

    /**
     * 客户状态图
     */
    private void loadCustomerStatus() {
        startLoading(3);

        // The status request takes a search condition built from contacts rather than the raw id
        // list that the other loads pass.
        SearchCustomerCondition condition = new SearchCustomerCondition();

        // The stored ids are resolved into contact objects for the condition.
        condition.setContacts(ContactManager.getInstance().getContacts((Collection<Long>) statusContactIds));
        // Uses CustomerApi's own callback type, whose success method is onResult.
        CustomerApi.fetchCustomerStatics(this, condition, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... objects) {
                List<CustomerStatusModel> modelList = (List<CustomerStatusModel>) objects[0];
                showCustomerStatus(modelList);

                stopLoading(3);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                stopLoading(3);
            }
        });
    }

    /**
     * 销售漏斗
     */
    private void loadFunnel() {
    }

    /**
     * 合同金额
     */
    private void loadContractAmount() {
        startLoading(5);

        // Contract requests also send a scope type in addition to the year, result type and
        // contact ids.
        CrmStatisticsApi.loadContractAmountCurve(this, contractDateCode, contractResultType, contractScopeType, contractContactIds,
                new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Here the loading bit is cleared before the chart is drawn, the reverse of the
                // line chart callbacks. Either order leaves the bit clear once the callback
                // returns.
                stopLoading(5);
                List<ContractStatisticModel> contractStatisticModels = (List<ContractStatisticModel>) objects[0];
                showContractAmount(contractStatisticModels);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                stopLoading(5);
            }
        });
    }

    /**
     * 合同回款
     */
    private void loadContractPaid() {
        startLoading(6);

        // The paid chart uses its own plan year, types and contacts, kept apart from the amount
        // chart's filters.
        CrmStatisticsApi.loadContractPaidCurve(this, contractPlanDateCode, contractPlanResultType,
                contractPlanScopeType, contractPlanContactIds, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Same order as the amount chart: the bit is cleared first, then the paid chart is
                // redrawn.
                stopLoading(6);
                List<ContractStatisticModel> contractStatisticModels = (List<ContractStatisticModel>) objects[0];
                showContractPaid(contractStatisticModels);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                stopLoading(6);
            }
        });
    }

    /**
     * Redraws the horizontal status chart from a fresh list and keeps a copy for the detail
     * screen.
     */
    private void showCustomerStatus(List<CustomerStatusModel> modelList) {
        customerStatusModels.clear();
        customerStatusModels.addAll(modelList);
        ArrayList<BarEntry> yValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0, size = customerStatusModels.size(); i < size; i++) {
            CustomerStatusModel model = customerStatusModels.get(i);
            // Names are added in list order but are not drawn, since styleBarChart hides the x
            // axis of the horizontal chart.
            xValues.add(model.name);
            //水平翻转
            yValues.add(new BarEntry(model.count, size - 1 - i));
        }
        BarDataSet set1;
        // A single green data set holds every status, with value labels off.
        set1 = new BarDataSet(yValues, "DataSet 1");
        set1.setDrawValues(false);
        set1.setColor(Color.parseColor("#81CF6e"));
        customerStatusBarSets.clear();
        customerStatusBarSets.add(set1);

        BarData data = new BarData(xValues, customerStatusBarSets);
        data.setValueTextSize(10f);
        // setData followed by invalidate makes the chart redraw with the new bars right away.
        customerStatusChart.setData(data);
        customerStatusChart.invalidate();
    }

    /**
     * Draws each contract model as one stacked bar of two segments: count1, and the rest up to
     * count2. With count1 = 30 and count2 = 100 the segments are 30 and 70, and the bar tops out
     * at 100.
     */
    private void showContractAmount(List<ContractStatisticModel> modelList) {
        contractAmountModels.clear();
        contractAmountModels.addAll(modelList);
        ArrayList<BarEntry> arrayList = new ArrayList<>();
        ArrayList<String> text = new ArrayList<>();
        for (int i = 0, size = contractAmountModels.size(); i < size; i++) {
            ContractStatisticModel model = contractAmountModels.get(i);
            // Every x label is empty because the bar charts hide axis labels. The list only needs
            // one entry per bar.
            text.add("");
            BarEntry barEntry = new BarEntry(new float[]{(float) model.count1, (float) (model.count2 - model.count1)}, i);
            arrayList.add(barEntry);
        }
        BarDataSet barDataSet = new BarDataSet(arrayList, "");
        barDataSet.setDrawValues(false);
        // Stack colours apply per segment in order: the solid hue to count1, and the same hue at
        // about 20% alpha (0x33 of 0xFF) to the remainder.
        barDataSet.setColors(Color.parseColor("#FEA956"), Color.parseColor("#33FEA956"));

        contractAmountBarSets.clear();
        contractAmountBarSets.add(barDataSet);
        BarData barData = new BarData(text, contractAmountBarSets);
        contractAmountChart.setData(barData);
        contractAmountChart.invalidate();
    }

    /**
     * Same stacked layout as showContractAmount, with count1 in the darker colour and count2 minus
     * count1 in the pale one.
     */
    private void showContractPaid(List<ContractStatisticModel> modelList) {
        contractPaidModels.clear();
        contractPaidModels.addAll(modelList);

        ArrayList<BarEntry> arrayList = new ArrayList<>();
        ArrayList<String> text = new ArrayList<>();
        for (int i = 0, size = contractPaidModels.size(); i < size; i++) {
            ContractStatisticModel model = contractPaidModels.get(i);
            text.add("");
            BarEntry barEntry = new BarEntry(new float[]{(float) model.count1, (float) (model.count2 - model.count1)}, i);
            arrayList.add(barEntry);
        }
        BarDataSet barDataSet = new BarDataSet(arrayList, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColors(Color.parseColor("#FF855A"), Color.parseColor("#FFE7DE"));

        contractPaidBarSets.clear();
        contractPaidBarSets.add(barDataSet);
        BarData barData = new BarData(text, contractPaidBarSets);
        contractPaidChart.setData(barData);
        contractPaidChart.invalidate();
    }

    // 往线性图表中添加一条记录，并显示图表
    private void showCcCurve(List<CrmStatisticsModel> customerCurves, List<CrmStatisticsModel> contactCurves) {
        // The data-set list is shared across redraws, so it is cleared before the customer and
        // contact series are added.
        ccDataSets.clear();

        addCurveDataSet(ccDataSets, customerCurves, "客户", getResources().getColor(R.color.crm_color_green));
        addCurveDataSet(ccDataSets, contactCurves, "联系人", getResources().getColor(R.color.crm_color_light_red));

        ArrayList<String> xValues = new ArrayList<>();
        // Labels run from 1 to the length of the longer series. For example, 12 customer points
        // and 10 contact points give labels "1" to "12".
        int maxSize = Math.max(customerCurves.size(), contactCurves.size());
        for (int i = 0; i < maxSize; i++) {
            xValues.add(i + 1 + "");
        }

        // The label list and both data sets go into one LineData, so both curves share the same x
        // axis.
        LineData lineData = new LineData(xValues, ccDataSets);
        ccLineChart.setData(lineData);
        ccLineChart.invalidate();
    }

    /**
     * Turns one list into a line data set whose x index is the list position and whose y value is
     * the model's statistics field. Values 3 and 5 become entries (3, 0) and (5, 1). The set is
     * appended to the given list, so callers clear that list first.
     */
    private void addCurveDataSet(List<ILineDataSet> iLineDataSet, List<CrmStatisticsModel> curve, String label, int color) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < curve.size(); i++) {
            values.add(new Entry(curve.get(i).statistics, i));
        }

        LineDataSet set1;
        set1 = new LineDataSet(values, label);
        set1.setColor(color);
        // The line width is given in dp and the chart library converts it to pixels, so the 6dp
        // stroke looks the same on every screen density.
        set1.setLineWidth(6.0f);
        // Circles, values and the highlight line are off, so only the thick line is drawn.
        set1.setDrawCircles(false);
        // Every series binds to the left axis, which styleLineChart starts at zero.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        iLineDataSet.add(set1);
    }

    private void showRecordCurve(List<CrmStatisticsModel> followUpList,
                                 List<CrmStatisticsModel> visitList,
                                 List<CrmStatisticsModel> reportList,
                                 List<CrmStatisticsModel> taskList,
                                 List<CrmStatisticsModel> scheduleList,
                                 List<CrmStatisticsModel> projectList,
                                 List<CrmStatisticsModel> approvalList) {
        // All seven item lists and the data sets are cleared first, so each event or load replaces
        // the series rather than extending them.
        followUpItems.clear();
        visitItems.clear();
        reportItems.clear();
        taskItems.clear();
        scheduleItems.clear();
        projectItems.clear();
        approvalItems.clear();
        recordDataSets.clear();
        followUpItems.addAll(followUpList);
        taskItems.addAll(taskList);
        reportItems.addAll(reportList);
        visitItems.addAll(visitList);
        scheduleItems.addAll(scheduleList);
        projectItems.addAll(projectList);
        approvalItems.addAll(approvalList);

        ArrayList<String> xValues = new ArrayList<>();
        // Only four of the seven series determine the axis length. All seven series are drawn on
        // this chart.
        int maxSize = Math.max(Math.max(followUpList.size(), taskList.size()), Math.max(reportList.size(), visitList.size()));
        // For example, 12 follow-ups, 8 tasks, 10 reports and 9 visits give labels "1" to "12".
        for (int i = 0; i < maxSize; i++) {
            xValues.add(i + 1 + "");
        }

        // The item fields, not the incoming lists, are plotted; after the copies above their
        // contents are the same.
        addCurveDataSet(recordDataSets, followUpItems, "普通跟进", getResources().getColor(R.color.crm_color_orange));
        addCurveDataSet(recordDataSets, visitItems, "拜访", getResources().getColor(R.color.color_57B7FC));
        addCurveDataSet(recordDataSets, reportItems, "汇报", getResources().getColor(R.color.color_54C4E8));
        addCurveDataSet(recordDataSets, taskItems, "任务", getResources().getColor(R.color.color_40A276));

        addCurveDataSet(recordDataSets, scheduleItems, "日程", getResources().getColor(R.color.color_6ECD84));
        addCurveDataSet(recordDataSets, projectItems, "项目", getResources().getColor(R.color.color_FEC546));
        addCurveDataSet(recordDataSets, approvalItems, "审批", getResources().getColor(R.color.color_F6A93E));

        // The chart receives all seven series in the order they were added.
        LineData lineData = new LineData(xValues, recordDataSets);
        commentLineChart.setData(lineData);
        commentLineChart.invalidate();

    }

    /**
     * Called by EventBus when this event is posted. It redraws the cc chart with the event's lists
     * and updates the selection time and year in the fields.
     */
    public void onEvent(OnCcCurveChangedEvent event) {
        ccSelectTime = event.selectTime;
        ccDateCode = DateUtils.getYear(ccSelectTime);
        showCcCurve(event.customerCurves, event.contactCurves);
    }

    public void onEvent(OnRecordCurveChangedEvent event) {
        recordSelectTime = event.selectTime;
        recordDateCode = DateUtils.getYear(recordSelectTime);
        // normalItems and outdoorItems feed the follow-up and visit series, matching the parameter
        // order of showRecordCurve.
        showRecordCurve(event.normalItems, event.outdoorItems, event.reportItems,
                event.taskItems, event.scheduleItems, event.projectItems, event.approvalItems);
    }

    /**
     * Replaces the status chart and the models later handed to its detail screen.
     */
    public void onEvent(OnCustomerStatusStatisticsEvent event) {
        showCustomerStatus(event.models);
    }

    /**
     * Type 1 redraws the amount chart and type 2 the paid chart, the same codes the click listener
     * passes to the contract detail screen. Any other type is ignored.
     */
    public void onEvent(OnContractStaticsChangedEvent event) {
        if (event.type == 1) {
            showContractAmount(event.list);
        } else if (event.type == 2) {
            showContractPaid(event.list);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reaching the activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            // One switch on the clicked view's id routes every panel's click.
            switch (v.getId()) {
                case R.id.nav_button_left:
                    // The isFinishing check skips finish when the activity is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                case R.id.line_chart_btn:
                    // Each chart's detail screen opens only while that chart's loading bit is
                    // clear.
                    if ((loadingFlags & 1) == 0)
                        startActivity(CCStatisticsActivity.buildIntent(CrmStatisticsActivity.this));
                    break;
                case R.id.comment_chart_btn:
                    if ((loadingFlags & (1 << 1)) == 0)
                        startActivity(CrmRecordStatisticsActivity.buildIntent(CrmStatisticsActivity.this));
                    break;
                case R.id.ll_customer_status:
                    if ((loadingFlags & (1 << 2)) == 0)
                        startActivity(CrmCustomerStatusStatisticsActivity.getIntent(CrmStatisticsActivity.this, customerStatusModels, customerStatusName));
                    break;
                case R.id.ll_opportunity:
                    if ((loadingFlags & (1 << 3)) == 0) {
                        // The tracking call runs only when the click actually opens the funnel
                        // screen.
                        StatisticFacade.trackEvent("M10273");
                        startActivity(FunnelStatisticsActivity.getIntent(CrmStatisticsActivity.this));
                    }
                    break;
                case R.id.ll_contract_amount:
                    if ((loadingFlags & (1 << 4)) == 0)
                        startActivity(CrmContractStatisticsActivity.buildIntent(CrmStatisticsActivity.this, 1));
                    break;
                case R.id.ll_contract_paid:
                    if ((loadingFlags & (1 << 5)) == 0)
                        startActivity(CrmContractStatisticsActivity.buildIntent(CrmStatisticsActivity.this, 2));
                    break;
                // The customer count and distribution panels have no chart here and no loading
                // bit, so they open immediately.
                case R.id.ll_customer_amount:
                    startActivity(CustomerCountStatisticActivity.buildIntent(CrmStatisticsActivity.this));
                    break;
                case R.id.ll_customer_distribution:
                    StatisticFacade.trackEvent("M10584");
                    startActivity(CustomerDistributionActivity.getIntent(CrmStatisticsActivity.this));
                    break;
            }
        }
    };

}
