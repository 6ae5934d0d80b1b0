/*
 * Drives a sales dashboard for a chosen set of people, with six activity counters, a target gauge
 * with text insights, a contract amount bar chart and an opportunity funnel. onCreate binds the
 * views, registers with EventBus, sizes the widgets from the screen width and loads the saved
 * selection from per-user SharedPreferences. It then calls refreshData, which sends one group of
 * requests per section. Picker screens report back as OnSelectDictEvent keyed by request code, and
 * each code reloads one section. A new scope arrives as EBChangeSelectRange and reloads
 * everything. Create, delete and deal events refresh single counters.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.pelvara.app.oa.crm.adapter.CrmPlatformAvatarAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.EBChangeSelectRange;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.DashBoardData;
import com.pelvara.app.oa.crm.model.DashInsightModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.view.DashBoard;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.LabelFilterXAxisRenderer;
import com.pelvara.design.widget.chart.LongValueFormatter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactChangedEvent;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything runs on one screen instance. The shared state is selectedContacts plus the
 * per-section time choices, and every request reads them when it is sent.
 */
public class DashBoardActivity extends RootActivity {

    @BindView(R.id.dashboard_crmplatform_dashboard)
    DashBoard dashboard_crmplatform_dashboard;

    @BindView(R.id.tv_contact_name)
    TextView mTvContactName;

    @BindView(R.id.textview_dashboard_aims)
    TextView textview_dashboard_aims;
    @BindView(R.id.textview_dashboard_datechoose)
    TextView textview_dashboard_datechoose;
    @BindView(R.id.textview_dashboard_contract)
    TextView textview_dashboard_contract;
    @BindView(R.id.textview_dashboard_back)
    TextView textview_dashboard_back;
    @BindView(R.id.textview_dashboard_aimsstatu)
    TextView textview_dashboard_aimsstatu;
    @BindView(R.id.textview_dashboard_aimsicon)
    TextView textview_dashboard_aimsicon;
    /**
     * Container for the insight lines. showInsight empties and refills it on every call.
     */
    @BindView(R.id.Lineralayout_dashboard_suggest)
    LinearLayout lineralayout_dashboard_suggest;
    //合同统计
    @BindView(R.id.contract_platform_contract)
    CrmBarChart contract_platform_contract;
    /**
     * Tapping this area opens the detailed contract statistics screen through
     * layout_chart_onClick.
     */
    @BindView(R.id.layout_chart)
    LinearLayout layout_chart;
    @BindView(R.id.textview_trend_contractmoney)
    TextView textview_trend_contractmoney;
    @BindView(R.id.textview_trend_backmoney)
    TextView textview_trend_backmoney;
    @BindView(R.id.textview_trend_datechoose)
    TextView textview_trend_datechoose;
    @BindView(R.id.textview_trend_nodata)
    TextView textview_trend_nodata;
    /**
     * Funnel drawing. showFunnel passes it the list of stages, and its select listener fills the
     * stage detail texts below it.
     */
    @BindView(R.id.layout_funnel)
    FunnelView layout_funnel;
    @BindView(R.id.textview_funnel_name)
    TextView textview_funnel_name;
    @BindView(R.id.textview_funnel_percentage)
    TextView textview_funnel_percentage;
    @BindView(R.id.textview_funnel_datechoose)
    TextView textview_funnel_datechoose;
    @BindView(R.id.textview_funnel_stageAmount)
    TextView textview_funnel_stageAmount;
    @BindView(R.id.textview_funnel_countnumber)
    TextView textview_funnel_countnumber;
    @BindView(R.id.textview_funnel_nodata)
    TextView textview_funnel_nodata;
    @BindView(R.id.textview_funnel_wincount)
    TextView textview_funnel_wincount;
    @BindView(R.id.textview_funnel_lostcount)
    TextView textview_funnel_lostcount;
    /**
     * Tapping this area opens the time picker for the six counters, with request code 4143. The
     * label below shows the current salesTime.
     */
    @BindView(R.id.layout_select_sales_time)
    View layoutSelectSalesTime;
    @BindView(R.id.tv_select_sales_time)
    TextView tvSalesInfoTime;
    /**
     * Tapping this area opens the people picker through showScopeSelector.
     */
    @BindView(R.id.layout_select_scope)
    View layoutSelectScope;
    /**
     * These six counter tiles share clickListener. Each one opens the matching detail list for the
     * current scope and salesTime.
     */
    @BindView(R.id.layout_create_customer_count)
    View layoutCreateCustomer;
    @BindView(R.id.layout_create_contact_count)
    View layoutCreateContact;
    @BindView(R.id.layout_outside_count)
    View layoutOutside;
    @BindView(R.id.layout_approval_count)
    View layoutApproval;
    @BindView(R.id.layout_create_contract_count)
    View layoutCreateContract;
    @BindView(R.id.layout_create_opportunity)
    View layoutCreateOpportunity;
    /**
     * Each counter text is filled by salesInfoCallback, and the counter type string picks which
     * one.
     */
    @BindView(R.id.tv_create_customer_count)
    TextView tvCreateCustomer;
    @BindView(R.id.tv_create_contact_count)
    TextView tvCreateContact;
    @BindView(R.id.tv_outside_count)
    TextView tvOutSide;
    @BindView(R.id.tv_approval_count)
    TextView tvApproval;
    @BindView(R.id.tv_create_contract_count)
    TextView tvCreateContract;
    @BindView(R.id.tv_create_opportunity_count)
    TextView tvCreateOpportunity;


    /**
     * Horizontal row of avatars for selectedContacts, driven by avatarAdapter.
     */
    @BindView(R.id.rv_avatar)
    RecyclerView mAvatarRecyclerView;
    @BindView(R.id.lineraLayout_funnel_lw)
    LinearLayout lineraLayout_funnel_lw;
    /**
     * These three headers open the time pickers for the gauge, the trend and the funnel.
     */
    @BindView(R.id.layout_select_dashboard)
    RelativeLayout layout_select_dashboard;
    @BindView(R.id.layout_select_trend)
    RelativeLayout layout_select_trend;
    @BindView(R.id.layout_select_funnel)
    RelativeLayout layout_select_funnel;


    /**
     * Opens the detailed contract statistics screen. It passes activityType 1 in the extras.
     */
    @OnClick(R.id.layout_chart)
    public void layout_chart_onClick() {
        Intent intent = new Intent(this, CrmContractStatisticsActivity.class);
        intent.putExtra("activityType", 1);
        startActivity(intent);
    }


    /**
     * Picker result comes back as OnSelectDictEvent with code 4147.
     */
    @OnClick(R.id.layout_select_dashboard)
    public void layout_select_dashboard_click() {
        showTargetDialog();
    }

    /**
     * Picker result comes back as OnSelectDictEvent with code 4149.
     */
    @OnClick(R.id.layout_select_trend)
    public void layout_select_trend_click() {
        showTrendDialog();
    }

    /**
     * Picker result comes back as OnSelectDictEvent with code 4148.
     */
    @OnClick(R.id.layout_select_funnel)
    public void layout_select_funnel_click() {
        showFunnelDialog();
    }

    /**
     * Built in initAvatarList on selectedContacts. updateSelectedContacts notifies it after every
     * change to that list.
     */
    private CrmPlatformAvatarAdapter avatarAdapter;
    /**
     * Per-user file named crm_platform_<userId>. It holds is_first, selected_contacts and
     * sales_time. loadSalesTime sets it, and it must be set before the scope selector or the 4143
     * handler write to it.
     */
    private SharedPreferences prefs;

    /**
     * Per-user file named crm_statistic_<userId>. It holds the trend result type and the selected
     * period time. loadContractPrefs fills it, and the 4149 handler loads it first if it is still
     * null.
     */
    private SharedPreferences statisticPrefs;

    /**
     * Amounts from the last successful contract stats response. The insight request sends them
     * back to the server.
     */
    private float totalAmount;
    private float targetAmount;
    private float paidAmount;


    /**
     * Created on the first scope selection and reused after that, so its callback is attached only
     * once.
     */
    private ContactScopeLoader contactSelectController;

    /**
     * The current scope. It is cleared and refilled in place and never reassigned. Every request
     * and every detail screen reads it. When it is empty, refreshData shows the no-data state
     * instead of sending requests.
     */
    private List<Contact> selectedContacts = new ArrayList<>();

    /**
     * One of MONTH_LAST, MONTH_THIS, QUARTER_LAST, QUARTER_THIS, YEAR_LAST or YEAR_THIS. It
     * controls only the six counters, and the 4143 handler saves it as sales_time.
     */
    private String salesTime;

    /**
     * Chart granularity as read by showContractChart and the label filter: 1 by month, 2 by week,
     * 3 by day, 4 by quarter.
     */
    private int resultType;

    /**
     * amountSelectedTime is the saved start time of the period to highlight. baseTime is the
     * current calendar year, which every period start time is measured against.
     */
    private long amountSelectedTime;
    private int baseTime;

    /**
     * contractStatistics is the list exactly as the request returned it, and the bar selection
     * listener indexes into it. contractStatisticModels is the copy the chart is built from.
     */
    private List<ContractStatisticModel> contractStatistics;
    private List<ContractStatisticModel> contractStatisticModels = new ArrayList<>();

    /**
     * The full funnel item list from the last response, unfiltered. The funnel select listener
     * indexes it with the view position.
     */
    private List<FunnelModel> funnelModels;

    private FunnelData funnelData;

    /**
     * Smallest and largest stack value in the current chart, reset for every build. The axis
     * maximum is derived from maxBarValue.
     */
    private float maxBarValue;
    private float minBarValue;


    /**
     * Builds an intent that opens this screen. It carries no extras.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, DashBoardActivity.class);
    }


    /**
     * Static, so it is shared by every instance in the process. Only the first ContactChangedEvent
     * after contacts become available reloads the scope, and later events are ignored.
     */
    private static boolean hasSynced = false;


    /**
     * dashboardDateType and funnelDateType are picker indexes from 0 to 5 that salesTimeKey turns
     * into time keys. trendDateType holds resultType minus one, so 0 means by month.
     */
    private int dashboardDateType;//仪表盘
    private int trendDateType;//趋势
    private int funnelDateType;//漏斗


    /**
     * The order matters. Views must be bound before initView, and initAvatarList creates the
     * adapter and loads prefs and salesTime before refreshData uses them. Registering with
     * EventBus here is matched by the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        initAvatarList();
        refreshData();
    }


    /**
     * Hides the home button, sets the title, attaches the shared click listener, sizes the three
     * charts and sets the default time choices for the sections.
     */
    private void initView() {
        initToolbar();
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
        }
        setTitle("仪表盘");
        initialized = true;

        layoutSelectScope.setOnClickListener(clickListener);
        layoutSelectSalesTime.setOnClickListener(clickListener);
        layoutCreateCustomer.setOnClickListener(clickListener);
        layoutCreateContact.setOnClickListener(clickListener);
        layoutOutside.setOnClickListener(clickListener);
        layoutApproval.setOnClickListener(clickListener);
        layoutCreateContract.setOnClickListener(clickListener);
        layoutCreateOpportunity.setOnClickListener(clickListener);

        initDashboard();
        initContractChart();
        initFunnel();
        // Defaults: index 1 (MONTH_THIS) for the gauge and the funnel, and by month for the trend.
        // loadContractPrefs in refreshData overwrites trendDateType from the saved result type.
        dashboardDateType = 1;
        trendDateType = 0;
        funnelDateType = 1;
    }

    /*
     * 初始化仪表盘
     */

    private void initDashboard() {
        // Sizes come from the screen width with integer division at each step. For width 1080 the
        // radius is 1080/4*3/2 = 405, and the height is 405/8*11 = 50*11 = 550.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        dashboard_crmplatform_dashboard.setBackGroundColor(Color.WHITE);
        dashboard_crmplatform_dashboard.setR(width / 4 * 3 / 2);
        dashboard_crmplatform_dashboard.setPointLength1(0.8f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dashboard_crmplatform_dashboard.getLayoutParams();
        layoutParams.height = width / 4 * 3 / 2 / 8 * 11;
        dashboard_crmplatform_dashboard.setLayoutParams(layoutParams);
    }

    /*
     * 初始化合同金额趋势
     */

    private void initContractChart() {
        // When a bar is selected, the two amount texts above the chart show that period's values.
        // count2 goes to the contract amount and count1 to the paid-back amount.
        contract_platform_contract.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The x index is the bar position. It matches the order of contractStatistics
                // because showContractChart adds one bar per item in list order.
                int index = h.getXIndex();
                ContractStatisticModel contractModel = contractStatistics.get(index);
                textview_trend_contractmoney.setText(formatAmountSpan(contractModel.count2));
                textview_trend_backmoney.setText(formatAmountSpan(contractModel.count1));
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // ----------------- 样式 ----------------
        contract_platform_contract.drawRoundCorner(false);
        // Rounded corners are turned off in the line above, so this radius has no visible effect
        // until they are turned on.
        contract_platform_contract.setRoundCornerRadius(5f, 5f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contract_platform_contract.getLayoutParams();
        // The chart is three quarters of the screen width tall. For width 1080 that is 810.
        // refreshData sets the same value again after showNoData has shrunk it.
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        contract_platform_contract.setLayoutParams(layoutParams);
    }

    /*
     * 初始化销售漏斗
     */
    private void initFunnel() {
        // The funnel gets the same three-quarter-width height as the trend chart.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_funnel.getLayoutParams();
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        Logger.debug("DashBoard", "width / 4 * 3" + getWindowManager().getDefaultDisplay().getWidth() / 4 * 3);
        layout_funnel.setLayoutParams(layoutParams);
        Logger.debug("DashBoard", "layout_funnel.getHeight()" + layout_funnel.getHeight());
        // The position from the view indexes funnelModels, the full list stored by showFunnel. The
        // stage amount string is parsed as a double before formatting.
        layout_funnel.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                FunnelModel funnelModel = funnelModels.get(position);
                textview_funnel_name.setText(funnelModel.name);
                textview_funnel_percentage.setText("(赢率" + funnelModel.percentage + "%)");
                textview_funnel_countnumber.setText(funnelModel.count + "");
                textview_funnel_stageAmount.setText(formatAmount(Double.valueOf(funnelModel.stageAmount)));
            }
        });
    }

    /**
     * The adapter must exist before loadSalesTime, because loadSelectedContacts ends in
     * updateSelectedContacts, which notifies the adapter.
     */
    private void initAvatarList() {
        avatarAdapter = new CrmPlatformAvatarAdapter(this, selectedContacts);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAvatarRecyclerView.setLayoutManager(manager);
        mAvatarRecyclerView.setAdapter(avatarAdapter);
        loadSalesTime();
    }

    /**
     * Opens the per-user prefs file, loads the saved scope, then reads salesTime, which defaults
     * to MONTH_THIS, and shows its label.
     */
    private void loadSalesTime() {
        String profileId = Account.getInstance().getUserId();
        prefs = getSharedPreferences("crm_platform_" + profileId, MODE_PRIVATE);
        // On the first run for this user, the saved scope is set to the user alone. Both writes go
        // through separate apply calls.
        if (prefs.getBoolean("is_first", true)) {
            prefs.edit().putBoolean("is_first", false).apply();
            prefs.edit().putString("selected_contacts", profileId).apply();
        }
        loadSelectedContacts();
        salesTime = prefs.getString("sales_time", "MONTH_THIS");
        tvSalesInfoTime.setText(formatSalesTime(salesTime));
    }

    /**
     * Rebuilds selectedContacts from the saved scope string, falling back to the current user's
     * id. Ids that ContactManager cannot resolve are left to its getContacts. The name and avatar
     * row are refreshed afterwards.
     */
    private void loadSelectedContacts() {
        selectedContacts.clear();
        String fullScope = prefs.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(fullScope)) {
            // The saved scope is a list of ids joined by the "、" character. For example "12、34"
            // becomes the ids 12 and 34.
            List<String> ids = Arrays.asList(fullScope.split("、"));
            List<Contact> contacts = ContactManager.getInstance().getContacts(Contact.toLongIds(ids));
            selectedContacts.addAll(contacts);
        }
        updateSelectedContacts();
    }

    /**
     * Maps a salesTime key to its display label. Any unknown key, including null, gets the
     * MONTH_THIS label.
     */
    private String formatSalesTime(String salesTime) {
        if (TextUtils.equals(salesTime, "MONTH_LAST")) {
            return "上月";
        } else if (TextUtils.equals(salesTime, "MONTH_THIS")) {
            return "本月";
        } else if (TextUtils.equals(salesTime, "QUARTER_LAST")) {
            return "上季度";
        } else if (TextUtils.equals(salesTime, "QUARTER_THIS")) {
            return "本季度";
        } else if (TextUtils.equals(salesTime, "YEAR_LAST")) {
            return "上年";
        } else if (TextUtils.equals(salesTime, "YEAR_THIS")) {
            return "本年";
        }
        return "本月";
    }

    /**
     * Loads the trend settings and baseTime. This must run before requestContractStatistics,
     * because the request and showContractChart read resultType, baseTime and amountSelectedTime.
     */
    private void loadContractPrefs() {
        statisticPrefs = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), MODE_PRIVATE);
        resultType = statisticPrefs.getInt("contract_result_type", 1);
        // Keeps trendDateType at resultType minus one. The default result type 1 gives 0, which
        // the trend label shows as by month.
        trendDateType = resultType - 1;
        // Defaults to the current time. showContractChart highlights a bar only when this value
        // equals a period start exactly, and otherwise highlights bar 0.
        amountSelectedTime = statisticPrefs.getLong("contract_amount_selected_time", System.currentTimeMillis());
        // baseTime holds only the current calendar year, so the trend always covers this year.
        baseTime = DateUtils.getDateField(Calendar.YEAR, System.currentTimeMillis());

    }

    //请求仪表盘数据，动态获取数据
    private void requestDashboardData(final String timeScope) {

        // The request body is {"scope": [contact ids], "time": timeScope}. A JSONException only
        // prints a trace and the request is sent with whatever was added.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeUids = new JSONArray();
            for (Contact contact : selectedContacts) {
                scopeUids.put(contact.getId());
            }
            params.put("scope", scopeUids);
            params.put("time", timeScope);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //为仪表盘赋值
        PelvaraRestClient.postBuilder("crm/platform/stats/contract").jsonBody(String.valueOf(params)).tag(this).execute(new ResponseCallback<WbgResponse<DashBoardData>>() {
            @Override
            public void onSuccess(WbgResponse<DashBoardData> response) {
                // The amounts are stored in fields before the insight request, because that
                // request sends them back.
                targetAmount = response.data.getTargetAmount();
                totalAmount = response.data.getTotalAmount();
                paidAmount = response.data.getPaidAmount();
                showTargetProgress(targetAmount, totalAmount, paidAmount);
                //请求仪表盘智能分析数据
                JSONObject params = new JSONObject();
                // The insight request runs only after the stats succeed. Besides scope and time it
                // carries the three amounts and the user and organization ids, each parsed to an
                // Integer.
                try {
                    JSONArray scopeUids = new JSONArray();
                    for (Contact contact : selectedContacts) {
                        scopeUids.put(contact.getId());
                    }
                    params.put("scope", scopeUids);
                    params.put("time", timeScope);
                    params.put("targetAmount", targetAmount);
                    params.put("totalAmount", totalAmount);
                    params.put("paidAmount", paidAmount);
                    params.put("user_id", Integer.valueOf(Account.getInstance().getUserId()));
                    params.put("tenant_id", Integer.valueOf(Account.getInstance().getOrganizationId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A successful response replaces the insight lines and sets the goal status shown
                // beside the gauge.
                PelvaraRestClient.postBuilder("api/tourc/spectrum_insight").jsonBody(String.valueOf(params)).tag(this).execute(new ResponseCallback<WbgResponse<DashInsightModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<DashInsightModel> response) {
                        DashInsightModel dashInsightModel = response.data;
                        showInsight(dashInsightModel.getInsight(), dashInsightModel.getGoal_status());
                    }

                    // On failure a single placeholder line is shown with the DANGEROUS status, the
                    // same as the stats failure and clearDashboard.
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_SHORT).show();
                        List<String> strings = new ArrayList<>();
                        strings.add("暂无数据");
                        showInsight(strings, "DANGEROUS");
                    }
                });
            }

            // If the stats request fails, no insight request is sent. The gauge and amount texts
            // keep their previous values.
            @Override
            public void onError(String code, String message) {
                Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_SHORT).show();
                List<String> strings = new ArrayList<>();
                strings.add("暂无数据");
                showInsight(strings, "DANGEROUS");
            }
        });

    }

    /**
     * 显示智能建议
     */
    private void showInsight(List<String> strings, String goalStatus) {
        // Adds one grey 12sp TextView with a dot icon for each insight string. An empty list
        // leaves the container empty.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_yellow_point);
        lineralayout_dashboard_suggest.removeAllViews();
        for (int i = 0; i < strings.size(); i++) {
            TextView textView = new TextView(DashBoardActivity.this);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            textView.setCompoundDrawablePadding(12);
            textView.setText(strings.get(i));
            textView.setTextSize(12f);
            textView.setTextColor(Color.parseColor("#666666"));
            lineralayout_dashboard_suggest.addView(textView);
        }
        // DANGEROUS, FIGHTING and SAFE each set a label, a colour and an icon. Any other status
        // leaves the previous label and icon in place.
        if (goalStatus.equals("DANGEROUS")) {
            textview_dashboard_aimsstatu.setText("危险");
            textview_dashboard_aimsstatu.setTextColor(Color.parseColor("#FF6450"));
            textview_dashboard_aimsicon.setBackgroundResource(R.drawable.icon_dashboard_aim_l);
        } else if (goalStatus.equals("FIGHTING")) {
            textview_dashboard_aimsstatu.setText("加油");
            textview_dashboard_aimsstatu.setTextColor(Color.parseColor("#F5A623"));
            textview_dashboard_aimsicon.setBackgroundResource(R.drawable.icon_dashboard_aim_m);
        } else if (goalStatus.equals("SAFE")) {
            textview_dashboard_aimsstatu.setText("安全");
            textview_dashboard_aimsstatu.setTextColor(Color.parseColor("#79D062"));
            textview_dashboard_aimsicon.setBackgroundResource(R.drawable.icon_dashboard_aim_h);
        }
    }


    /**
     * 合同金额
     */
    private void requestContractStatistics(int trendType) {
        // trendType 0 is labelled by month, and every other value is labelled by quarter.
        if (trendType == 0) {
            textview_trend_datechoose.setText("按月");
        } else {
            textview_trend_datechoose.setText("按季度");
        }
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        // trendType is the result type minus one, and the request takes the result type.
        CrmStatisticsApi.loadContractAmountCurve(DashBoardActivity.this, baseTime, trendType + 1, 1, ids, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                // The first result is taken to be the list of period statistics. It is kept
                // unmodified for the bar selection listener before the chart is drawn.
                contractStatistics = (List<ContractStatisticModel>) results[0];
                //绑定合同金额数据
                showContractChart(contractStatistics);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 漏斗
     */
    private void requestFunnel(int dateType) {
        // Sends the funnel request with the same scope array as the dashboard. The time key comes
        // from the funnel's picker index.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeUids = new JSONArray();
            for (Contact contact : selectedContacts) {
                scopeUids.put(contact.getId());
            }
            params.put("scope", scopeUids);
            // For example, index 3 sends QUARTER_THIS. An index outside 0 to 5 sends the key
            // "error".
            params.put("time", salesTimeKey(dateType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postBuilder("crm/opportunity/statics/funnel").jsonBody(String.valueOf(params)).tag(this).execute(new ResponseCallback<WbgResponse<FunnelData>>() {
            @Override
            public void onSuccess(WbgResponse<FunnelData> response) {
                // funnelData must be set before showFunnel, which reads its items.
                funnelData = response.data;
                showFunnel();
            }

            @Override
            public void onError(String code, String message) {
                Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the gauge time label and the three amounts. The gauge value is the paid-back amount
     * over the target amount.
     */
    private void showTargetProgress(float targetAmount, float totalAmount, float paidAmount) {
        textview_dashboard_datechoose.setText(salesTimeLabel(dashboardDateType));
        //填入目标等各个金额
        textview_dashboard_aims.setText(formatAmountSpan(targetAmount));
        textview_dashboard_contract.setText(formatAmountSpan(totalAmount));
        textview_dashboard_back.setText(formatAmountSpan(paidAmount));

        // A target of zero or less gives 0 and avoids dividing by zero. For example, paid 30000
        // against a target of 120000 gives 0.25.
        float percent = 0;
        if (targetAmount <= 0) {
            percent = 0;
        } else {
            percent = paidAmount / targetAmount;
        }

        dashboard_crmplatform_dashboard.changePer(percent);
    }

    /**
     * 填入合同金额趋势的各个金额
     */
    private void showContractChart(List<ContractStatisticModel> statistics) {
        // Builds one stacked bar per period with a label that depends on resultType. While
        // building, it records the bar to highlight and the largest and smallest stack values.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // The copy is refilled in place so the chart reads a list that later responses do not
        // replace.
        contractStatisticModels.clear();
        contractStatisticModels.addAll(statistics);
        minBarValue = 0;
        maxBarValue = 0;
        int size = contractStatisticModels.size();
        Logger.debug("DashBoard", "mResultType : " + resultType);
        // Stays 0 unless a period's start time equals amountSelectedTime exactly. Month periods
        // are indexed from 0, while week, day and quarter periods are numbered from i + 1.
        int selectIndex = 0;
        for (int i = 0; i < size; i++) {
            if (resultType == 1) {
                xVals.add((i + 1) + "月");
                if (amountSelectedTime == DateUtils.getMonthStartTime(baseTime, i)) {
                    selectIndex = i;
                }
            } else if (resultType == 2) {
                xVals.add("第" + (i + 1) + "周");
                if (amountSelectedTime == DateUtils.getWeekStartTime(baseTime, i + 1)) {
                    selectIndex = i;
                }
            } else if (resultType == 3) {
                xVals.add(DateUtils.formatDayOfYear(baseTime, i + 1));
                if (amountSelectedTime == DateUtils.getYearDayStartTime(baseTime, i + 1)) {
                    selectIndex = i;
                }
            } else if (resultType == 4) {
                xVals.add("第" + (i + 1) + "季度");
                if (amountSelectedTime == DateUtils.getQuarterStartTime(baseTime, i + 1)) {
                    selectIndex = i;
                }
            }
            // The lower segment is count1 and the upper segment is count2 minus count1, so the top
            // of the stack sits at count2. For example, count1 30 and count2 100 give segments 30
            // and 70, and the bar ends at 100.
            float[] vals = new float[2];
            ContractStatisticModel statistic = contractStatisticModels.get(i);
            vals[0] = (float) statistic.count1;
            vals[1] = (float) (statistic.count2 - vals[0]);
            // Both ends of the stack are checked, so a count2 below count1 still moves the minimum
            // or maximum correctly.
            if (Math.max(vals[0], vals[0] + vals[1]) > maxBarValue)
                maxBarValue = Math.max(vals[0], vals[0] + vals[1]);
            if (Math.min(vals[0], vals[0] + vals[1]) < minBarValue)
                minBarValue = Math.min(vals[0], vals[0] + vals[1]);
            yVals1.add(new BarEntry(vals, i));
        }

        // The stack labels and colours line up with the two segments in vals order. Values on the
        // bars are hidden, and the highlight uses full alpha.
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        set1.setStackLabels(new String[]{"回款金额", "合同金额"});
        set1.setHighLightColor(Color.parseColor("#FC8D20"));
        set1.setColors(new int[]{Color.parseColor("#FEA956"), Color.parseColor("#feefe1")});
        set1.setHighLightAlpha(255);
        set1.setDrawValues(false);// 不显示每条柱上的数值

        ArrayList<IBarDataSet> barDataSets = new ArrayList<IBarDataSet>();
        barDataSets.add(set1);

        //初始化图表-----------
        setupContractChart();
        // The axis maximum is set after setupContractChart so that setup cannot overwrite it.
        YAxis leftYAxis = contract_platform_contract.getAxisLeft();
        leftYAxis.setAxisMaxValue(calcAxisMax(maxBarValue));

        // 添加图表数据--------

        BarData data = new BarData(xVals, barDataSets);
        contract_platform_contract.setData(data);
        contract_platform_contract.invalidate();
        // Data is set and the chart redrawn before the highlight, so the highlighted index exists
        // in the new data.
        contract_platform_contract.highlightTouch(new Highlight(selectIndex, 0));
        contract_platform_contract.animateY(1000);

    }

    /**
     * Styles the chart on every build. Both y axes are hidden, the x axis sits at the bottom, the
     * legend sits below on the right, touch and drag are on, and scaling is off.
     */
    private void setupContractChart() {
        YAxis leftYAxis = contract_platform_contract.getAxisLeft();
        leftYAxis.setEnabled(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setAxisMinValue(6);
        leftYAxis.setStartAtZero(true);
        leftYAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftYAxis.setValueFormatter(new LongValueFormatter());

        XAxis xAxis = contract_platform_contract.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));// 设置X轴颜色
        // Asks for two labels to be skipped between drawn labels. The renderer below also sets
        // useDefaultLabels to false and decides visibility itself through isLabelVisible.
        xAxis.setLabelsToSkip(2);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // Label visibility depends on resultType. Every month label and every quarter label is
        // shown, week labels only every tenth position, and any other type shows no labels.
        contract_platform_contract.setXAxisRenderer(new LabelFilterXAxisRenderer(contract_platform_contract.getViewPortHandler(), xAxis, contract_platform_contract.getTransformer(YAxis.AxisDependency.LEFT)) {

            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean isLabelVisible(int position) {
                boolean visible = true;
                if (resultType == 1) {
                    visible = true;
                } else if (resultType == 2) {
                    // For example, positions 0, 10, 20 and so on show their week label, and the
                    // rest stay blank.
                    if (position % 10 == 0) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                } else if (resultType == 3) {
                    long startTime = DateUtils.getYearDayStartTime(baseTime, position + 1);
                    // 按天时只显示双月的月初
                    if (DateUtils.isFirstDayOfMonth(startTime) && (DateUtils.getMonth(startTime) % 2) == 0) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                } else if (resultType == 4) {
                    visible = true;
                } else {
                    visible = false;
                }
                return visible;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });


        // The legend shows the two stack labels set on the data set, as circles.
        Legend legend = contract_platform_contract.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);//设置文字大小
        legend.setTextColor(Color.parseColor("#999999"));
        legend.setXEntrySpace(30f);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);

        contract_platform_contract.setMaxVisibleValueCount(60);
        contract_platform_contract.setAutoScaleMinMaxEnabled(true);
        contract_platform_contract.setDrawBarShadow(false);
        contract_platform_contract.setDrawValueAboveBar(false);
        contract_platform_contract.setDescription("");
        contract_platform_contract.setNoDataText("");
        contract_platform_contract.setPinchZoom(false);
        contract_platform_contract.setDrawGridBackground(false);
        contract_platform_contract.animateY(1000);
        contract_platform_contract.getAxisLeft().setEnabled(false);
        contract_platform_contract.getAxisRight().setEnabled(false);
        contract_platform_contract.setTouchEnabled(true);
        contract_platform_contract.setDragEnabled(true);
        contract_platform_contract.setScaleEnabled(false);
        contract_platform_contract.setPinchZoom(false);
        // getData is null on the first build because setupContractChart runs before setData.
        if (contract_platform_contract.getData() != null) {
            ((BarData) (contract_platform_contract.getData())).setHighlightEnabled(true);
        }
    }

    /**
     * 计算合同金额图Max值
     */
    private float calcAxisMax(float maxYVal) {
        // Rounds the maximum up to two leading digits and adds 1, with 6 as the floor. For 1234:
        // the loop gives 0.1234 with tens 10000, then (int)(0.1334*100) = 13, and 13*10000/100 =
        // 1300, plus 1 gives 1301.
        float tens = 1f;
        while (maxYVal >= 1f) {
            maxYVal /= 10;
            tens *= 10;
        }

        // Adding 0.01 before truncating raises the second digit by one, as in the 1234 example
        // where 0.1234 becomes 13 and not 12.
        double rounded = maxYVal + 0.01;
        maxYVal = (int) (rounded * 100) * tens / 100;
        maxYVal++;
        // Small or zero maxima are raised to 6. For example, 0 skips the loop, comes out near 1,
        // and is replaced by 6.
        if (!(maxYVal >= 6f)) {
            maxYVal = 6f;
        }
        return maxYVal;
    }

    /**
     * Draws only the DEFAULT stages plus one blank entry at the end. The win and loss counts come
     * from the SUCCESS and FAIL items, and the detail texts show the first item of the full list.
     */
    private void showFunnel() {
        textview_funnel_datechoose.setText(salesTimeLabel(funnelDateType));
        funnelModels = funnelData.getItems();
        // funnelModels keeps every item for the select listener and the counts. funnelModelList is
        // the filtered copy given to the view.
        List<FunnelModel> funnelModelList = new ArrayList<>();
        for (int i = 0; i < funnelModels.size(); i++) {
            FunnelModel funnelModel = funnelModels.get(i);
            if (funnelModel.type.equals("DEFAULT")) {
                funnelModelList.add(funnelModel);
            }
        }
        // The blank entry has an empty name, zero count and zero percentage, and is always added
        // after the DEFAULT stages.
        FunnelModel funnelModel = new FunnelModel();
        funnelModel.name = "";
        funnelModel.count = 0;
        funnelModel.percentage = 0;
        funnelModel.type = "";
        funnelModel.stageAmount = "";
        funnelModelList.add(funnelModel);

//        根据type取funnelModel
//        DEFAULT SUCCESS   FAIL  DELETE

        layout_funnel.setFunnelList(funnelModelList, false);
        // Only the count of the first item with each type is shown, and 0 if none has it.
        textview_funnel_wincount.setText(countFunnelType(funnelModels, "SUCCESS") + "");
        textview_funnel_lostcount.setText(countFunnelType(funnelModels, "FAIL") + "");
        // The detail texts start on the first item of the full list and its stage amount, parsed
        // as a double.
        FunnelModel funnelModel1 = funnelModels.get(0);
        textview_funnel_name.setText(funnelModel1.name);
        textview_funnel_percentage.setText("(赢率" + funnelModel1.percentage + "%)");
        Logger.debug("DashBoard", "funnelModel.count: " + funnelModel1.count);
        textview_funnel_countnumber.setText(funnelModel1.count + "");
        textview_funnel_stageAmount.setText(formatAmount(Double.valueOf(funnelModel1.stageAmount)));
    }

    /**
     * Returns the count of the first item whose type equals dealType, and stops there. The result
     * is 0 if nothing matches or the list is empty.
     */
    private int countFunnelType(List<FunnelModel> funnelModels1, String dealType) {
        int result = 0;
        for (int i = 0; i < funnelModels1.size(); i++) {
            FunnelModel funnelModel0 = funnelModels1.get(i);
            if (dealType.equals(funnelModel0.type)) {
                result = funnelModel0.count;
                break;
            }
        }
        return result;
    }

    /**
     * Turns a 0 to 5 picker index into the server time key, in the same order as the picker items.
     * Any other index gives "error".
     */
    private String salesTimeKey(int type) {
        //        0:上月 1:本月 2:上季度 3:本季度 4:上年 5:本年
        String key = "";
        switch (type) {
            case 0:
                key = "MONTH_LAST";
                break;
            case 1:
                key = "MONTH_THIS";
                break;
            case 2:
                key = "QUARTER_LAST";
                break;
            case 3:
                key = "QUARTER_THIS";
                break;
            case 4:
                key = "YEAR_LAST";
                break;
            case 5:
                key = "YEAR_THIS";
                break;
            default:
                key = "error";
                break;
        }
        return key;
    }

    /**
     * Gives the label for the same 0 to 5 index used by salesTimeKey. Any other index gives
     * "error".
     */
    private String salesTimeLabel(int type) {
        //        0:上月 1:本月 2:上季度 3:本季度 4:上年 5:本年
        String key = "";
        switch (type) {
            case 0:
                key = "上月";
                break;
            case 1:
                key = "本月";
                break;
            case 2:
                key = "上季度";
                break;
            case 3:
                key = "本季度";
                break;
            case 4:
                key = "上年";
                break;
            case 5:
                key = "本年";
                break;
            default:
                key = "error";
                break;
        }
        return key;
    }


    /**
     * Shows the contact's full name only when exactly one person is selected, and hides it
     * otherwise. The avatar row is always notified.
     */
    private void updateSelectedContacts() {
        Contact contact;
        if (selectedContacts.size() == 1) {
            mTvContactName.setVisibility(View.VISIBLE);
            contact = selectedContacts.get(0);
            mTvContactName.setText(contact.getFullName());
        } else {
            mTvContactName.setVisibility(View.GONE);
        }
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Used when the scope is empty. loadSalesInfo resets the counters to 0, the other sections are
     * cleared, the two charts are hidden, and the trend chart is shrunk to 200 pixels.
     */
    private void showNoData() {
        loadSalesInfo();
        clearDashboard();
        clearTrendChart();
        clearFunnel();
        textview_funnel_nodata.setVisibility(View.VISIBLE);
        textview_trend_nodata.setVisibility(View.VISIBLE);
        layout_funnel.setVisibility(View.GONE);
        contract_platform_contract.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contract_platform_contract.getLayoutParams();
        // refreshData restores the three-quarter-width height on the next load that has a scope.
        layoutParams.height = 200;
        contract_platform_contract.setLayoutParams(layoutParams);
    }

    /**
     * First undoes any earlier no-data state, then either shows no data or reloads all four
     * sections.
     */
    private void refreshData() {
        textview_funnel_nodata.setVisibility(View.GONE);
        textview_trend_nodata.setVisibility(View.GONE);
        layout_funnel.setVisibility(View.VISIBLE);
        contract_platform_contract.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contract_platform_contract.getLayoutParams();
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        contract_platform_contract.setLayoutParams(layoutParams);
        // An empty selection sends no network requests.
        if (!CollectionUtils.isNotEmpty(selectedContacts))
            showNoData();
        else {
            loadSalesInfo();
            // loadContractPrefs must run before requestContractStatistics, because it sets
            // trendDateType, resultType and baseTime. The gauge and funnel use their own in-memory
            // indexes.
            loadContractPrefs();
            requestDashboardData(salesTimeKey(dashboardDateType));//仪表盘请求数据
            requestContractStatistics(trendDateType);
            requestFunnel(funnelDateType);
        }
    }

    /**
     * Shared by all six counter requests. The first result is the counter type and the second the
     * number. Every response, success or error, calls dismissLoading.
     */
    private ResultCallback salesInfoCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object... results) {
            dismissLoading();
            String type = (String) results[0];
            int number = (int) results[1];
            // Types that match none of the six strings are ignored.
            if (TextUtils.equals(type, "CUSTOMER")) {
                tvCreateCustomer.setText(String.valueOf(number));
            } else if (TextUtils.equals(type, "CONTACT")) {
                tvCreateContact.setText(String.valueOf(number));
            } else if (TextUtils.equals(type, "OUTDOOR")) {
                tvOutSide.setText(String.valueOf(number));
            } else if (TextUtils.equals(type, "DEAL")) {
                tvApproval.setText(String.valueOf(number));
            } else if (TextUtils.equals(type, "CONTRACT")) {
                tvCreateContract.setText(String.valueOf(number));
            } else if (TextUtils.equals(type, "OPPORTUNITY")) {
                tvCreateOpportunity.setText(String.valueOf(number));
            }
        }

        @Override
        public void onError(String message) {
            Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    };

    /**
     * Sends six requests, one per counter type, all with the same scope and salesTime. The
     * responses can arrive in any order because each one names its type.
     */
    private void loadSalesInfo() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            resetSalesInfo();
        } else {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CUSTOMER", salesTime, salesInfoCallback);
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CONTACT", salesTime, salesInfoCallback);
            CrmPlatformApi.getPresentStats(this, selectedContacts, "OUTDOOR", salesTime, salesInfoCallback);
            CrmPlatformApi.getPresentStats(this, selectedContacts, "DEAL", salesTime, salesInfoCallback);
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CONTRACT", salesTime, salesInfoCallback);
            CrmPlatformApi.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTime, salesInfoCallback);
        }
    }

    /**
     * Sets all six counters to "0" without any request.
     */
    private void resetSalesInfo() {
        tvCreateCustomer.setText("0");
        tvCreateContact.setText("0");
        tvCreateContract.setText("0");
        tvCreateOpportunity.setText("0");
        tvOutSide.setText("0");
        tvApproval.setText("0");
    }

    /**
     * Puts "-" in the amount texts and clears the chart data.
     */
    private void clearTrendChart() {
        textview_trend_contractmoney.setText("-");
        textview_trend_backmoney.setText("-");
        contract_platform_contract.clear();
    }

    /**
     * Puts placeholder text in the labels and gives the funnel an empty list. Note that this empty
     * list has no blank entry, unlike the one in showFunnel.
     */
    private void clearFunnel() {
        textview_funnel_name.setText("暂无数据");
        textview_funnel_percentage.setText("暂无数据");
        textview_funnel_countnumber.setText("-");
        textview_funnel_stageAmount.setText("-");
        textview_funnel_wincount.setText("-");
        textview_funnel_lostcount.setText("-");
        List<FunnelModel> funnelModelList = new ArrayList<>();
        layout_funnel.setFunnelList(funnelModelList, false);
    }

    /**
     * Puts "-" in the amounts, sets the gauge to 0 and shows the placeholder insight with the
     * DANGEROUS status.
     */
    private void clearDashboard() {
        textview_dashboard_aims.setText("-");
        textview_dashboard_contract.setText("-");
        textview_dashboard_back.setText("-");
        dashboard_crmplatform_dashboard.changePer((float) 0);
        List<String> strings = new ArrayList<>();
        strings.add("暂无数据");
        showInsight(strings, "DANGEROUS");
    }


    /**
     * One listener for the scope and time selectors and the six counter tiles. It dispatches on
     * the view id inside onSingleClick.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.layout_select_scope:
                    StatisticFacade.trackCustomEvent("M10603");
                    showScopeSelector();
                    break;
                case R.id.layout_select_sales_time:
                    showSalesTimeDialog();
                    break;
                case R.id.layout_create_customer_count:
                    // Each tile passes its title, the current scope, its type constant and
                    // salesTime to the detail list.
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "录入客户", selectedContacts, PlatformSalesInfoListActivity.TYPE_CUSTOMER, salesTime));
                    break;
                case R.id.layout_create_contact_count:
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "录入联系人", selectedContacts, PlatformSalesInfoListActivity.TYPE_CONTACT, salesTime));
                    break;
                case R.id.layout_outside_count:
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "拜访拜访", selectedContacts, PlatformSalesInfoListActivity.TYPE_OUTDOOR, salesTime));
                    break;
                case R.id.layout_approval_count:
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "成交记录", selectedContacts, PlatformSalesInfoListActivity.TYPE_DEAL, salesTime));
                    break;
                case R.id.layout_create_contract_count:
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "录入合同", selectedContacts, PlatformSalesInfoListActivity.TYPE_CONTRACT, salesTime));
                    break;
                case R.id.layout_create_opportunity:
                    startActivity(PlatformSalesInfoListActivity.buildIntent(DashBoardActivity.this, "录入商机", selectedContacts, PlatformSalesInfoListActivity.TYPE_OPPORTUNITY, salesTime));
                    break;
            }
        }
    };

    /**
     * Creates the scope loader once and then asks it to load the principal scope each time. The
     * loaded scope opens the contact book with the current selection already chosen.
     */
    private void showScopeSelector() {
        if (contactSelectController == null) {
            contactSelectController = new ContactScopeLoader(this);
            contactSelectController.setCallback(new ContactScopeLoader.ScopeCallback() {
                @Override
                public void onScopeResolved(List<Long> departs, List<Long> users) {
                    // The picker starts with the ids of selectedContacts marked as selected.
                    ContactBookParam opinion = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                            Contact.extractIds(selectedContacts),
                            new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> selected, int total) {
                                    boolean result = false;
                                    // An empty selection shows a toast and returns false. The
                                    // scope and prefs stay as they were.
                                    if (!CollectionUtils.isNotEmpty(selected)) {
                                        Toast.makeText(DashBoardActivity.this, "部门或人员不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedContacts.clear();
                                        selectedContacts.addAll(ContactManager.getInstance().getContacts(selected));
                                        // The new ids are saved so that loadSelectedContacts can
                                        // read them back.
                                        prefs.edit().putString("selected_contacts", StringUtils.joinIds(selected)).apply();
                                        // Posting EBChangeSelectRange reaches this screen's own
                                        // handler, which reloads the scope from prefs and
                                        // refreshes every section.
                                        EventBus.getDefault().post(new EBChangeSelectRange());
                                        result = true;
                                    }
                                    return result;
                                }
                            });

                    // A department group, preselected, is added first and only when departments
                    // exist. Member sections built by ContactManager follow it. Global search is
                    // turned off.
                    ArrayList<ContactGroup> sections = new ArrayList<>();
                    ArrayList<ContactGroup> groups = new ArrayList<>();
                    if (!departs.isEmpty()) {
                        ContactGroup group = new ContactGroup();
                        group.selected = true;
                        group.name = "部门";
                        group.contacts = ContactManager.getInstance().getContacts(departs);
                        groups.add(group);
                    }

                    ArrayList<ContactGroup> membersGroups = new ArrayList<>();
                    List<Contact> contacts = ContactManager.getInstance().getContacts(users);
                    ContactManager.buildSections(contacts, membersGroups);
                    sections.addAll(groups);
                    sections.addAll(membersGroups);
                    opinion.sourceSections = sections;
                    opinion.bGlobalSearch = false;
                    ContactBookActivity.runActivity(DashBoardActivity.this, opinion);
                }
            });
        }
        // Runs on every call. The callback attached above then opens the contact book once the
        // scope is loaded.
        contactSelectController.loadPrincipalScope();
    }

    /**
     * Opens the shared dictionary picker with code 4143. The item ids are the same 0 to 5 indexes
     * used by salesTimeKey.
     */
    private void showSalesTimeDialog() {
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上月", 0));
        items.add(new DictItem("本月", 1));
        items.add(new DictItem("上季度", 2));
        items.add(new DictItem("本季度", 3));
        items.add(new DictItem("上年", 4));
        items.add(new DictItem("本年", 5));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        // Maps salesTime back to its picker index so the current choice is marked. An unmatched
        // key leaves the DictItem id at its default.
        if (TextUtils.equals(salesTime, "MONTH_LAST")) {
            selected.setId(0);
        } else if (TextUtils.equals(salesTime, "MONTH_THIS")) {
            selected.setId(1);
        } else if (TextUtils.equals(salesTime, "QUARTER_LAST")) {
            selected.setId(2);
        } else if (TextUtils.equals(salesTime, "QUARTER_THIS")) {
            selected.setId(3);
        } else if (TextUtils.equals(salesTime, "YEAR_LAST")) {
            selected.setId(4);
        } else if (TextUtils.equals(salesTime, "YEAR_THIS")) {
            selected.setId(5);
        }
        selectedItems.add(selected);
        startActivity(CrmDictsActivity.getIntent(DashBoardActivity.this, selectedItems, items, true, "销售简报", false, 4143));
    }

    //仪表盘选择
    private void showTargetDialog() {
        // Opens the picker with code 4147, marking dashboardDateType as selected.
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上月", 0));
        items.add(new DictItem("本月", 1));
        items.add(new DictItem("上季度", 2));
        items.add(new DictItem("本季度", 3));
        items.add(new DictItem("上年", 4));
        items.add(new DictItem("本年", 5));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        selected.setId(dashboardDateType);
        selectedItems.add(selected);
        startActivity(CrmDictsActivity.getIntent(DashBoardActivity.this, selectedItems, items, true, "业绩指标", false, 4147));
    }

    //销售漏斗选择
    private void showFunnelDialog() {
        // Opens the picker with code 4148, marking funnelDateType as selected.
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上月", 0));
        items.add(new DictItem("本月", 1));
        items.add(new DictItem("上季度", 2));
        items.add(new DictItem("本季度", 3));
        items.add(new DictItem("上年", 4));
        items.add(new DictItem("本年", 5));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        selected.setId(funnelDateType);
        selectedItems.add(selected);
        startActivity(CrmDictsActivity.getIntent(DashBoardActivity.this, selectedItems, items, true, "销售漏斗", false, 4148));
    }

    //销售趋势选择
    private void showTrendDialog() {
        // The trend offers two choices: 0 by month and 1 by quarter. The 4149 handler maps them to
        // result types 1 and 4.
        ArrayList<DictItem> items1 = new ArrayList<>();
        items1.add(new DictItem("按月", 0));
        items1.add(new DictItem("按季度", 1));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected1 = new DictItem();
        // Any trendDateType other than 0 is shown as the quarter choice.
        selected1.setId(trendDateType == 0 ? 0 : 1);
        selectedItems.add(selected1);
        startActivity(CrmDictsActivity.getIntent(DashBoardActivity.this, selectedItems, items1, true, "销售趋势", false, 4149));
    }


    /**
     * 金额格式转换,返回Spannablestring，用与仪表盘和趋势
     *
     * @param money 金额
     */
    private SpannableString formatAmountSpan(double money) {

        // Scales to 万 at 10000 or more and to 亿 at 10000*10000 or more, then formats with two
        // decimals. For example, 123456 becomes "12.35万", and 250000000 becomes "2.50亿".
        String unit = "";
        if (money < 10000) {

        } else if (money < 10000 * 10000) {
            money = money / 10000;
            unit = "万";
        } else {
            money = money / 10000 / 10000;
            unit = "亿";
        }
        String result = String.format("%.2f", money);
        result = result + unit;
        SpannableString spannableStringMax = new SpannableString(result);
        // The number part is 20sp and the unit part 10sp. Below 10000 the unit is empty, so the
        // second span has zero length.
        spannableStringMax.setSpan(new AbsoluteSizeSpan(20, true), 0, result.substring(0, result.length() - unit.length()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringMax.setSpan(new AbsoluteSizeSpan(10, true), result.substring(0, result.length() - unit.length()).length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringMax;
    }

    /**
     * 金额格式转换，用与漏斗
     *
     * @param money 金额
     */
    private String formatAmount(double money) {
        // Uses the same scaling and rounding as formatAmountSpan but returns plain text. For
        // example, 9999 becomes "9999.00".
        String unit = "";
        if (money < 10000) {

        } else if (money < 10000 * 10000) {
            money = money / 10000;
            unit = "万";
        } else {
            money = money / 10000 / 10000;
            unit = "亿";
        }
        String result = String.format("%.2f", money);
        result = result + unit;

        return result;
    }


    /**
     * Refreshes only the DEAL counter. Under the EventBus onEvent naming convention it runs on the
     * thread that posted the event.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        CrmPlatformApi.getPresentStats(this, selectedContacts, "DEAL", salesTime, salesInfoCallback);
    }

    /**
     * Runs on the main thread. On the first contact sync that yields contacts, it reloads the
     * saved scope and refreshes everything, and the static hasSynced flag stops any repeat.
     */
    public void onEventMainThread(ContactChangedEvent event) {
        if (!hasSynced && ContactManager.getInstance().hasContacts()) {
            hasSynced = true;
            loadSelectedContacts();
            refreshData();
        }
    }

    /**
     * Refreshes only the counter for the created type. Types other than these four are ignored.
     */
    public void onEvent(OnCreateEvent event) {
        if (event.type == EventType.CUSTOMER) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CUSTOMER", salesTime, salesInfoCallback);
        } else if (event.type == EventType.CONTACT) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CONTACT", salesTime, salesInfoCallback);
        } else if (event.type == EventType.CONTRACT) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CONTRACT", salesTime, salesInfoCallback);
        } else if (event.type == EventType.OPPORTUNITY) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTime, salesInfoCallback);
        }
    }

    /**
     * Deletions refresh only the opportunity and contract counters.
     */
    public void onEvent(OnDeleteEvent event) {
        if (event.type == EventType.OPPORTUNITY) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTime, salesInfoCallback);
        } else if (event.type == EventType.CONTRACT) {
            CrmPlatformApi.getPresentStats(this, selectedContacts, "CONTRACT", salesTime, salesInfoCallback);
        }
    }

    /**
     * Routes picker results by request code. 4143 changes the counters, 4147 the gauge, 4148 the
     * funnel and 4149 the trend. Each branch reads the first selected item.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4143) {
            DictItem item = event.selectedItems.get(0);
//        0:上月 1:本月 2:上季度 3:本季度 4:上年 5:本年
            if (item.getId() == 0) {
                salesTime = "MONTH_LAST";
            } else if (item.getId() == 1) {
                salesTime = "MONTH_THIS";
            } else if (item.getId() == 2) {
                salesTime = "QUARTER_LAST";
            } else if (item.getId() == 3) {
                salesTime = "QUARTER_THIS";
            } else if (item.getId() == 4) {
                salesTime = "YEAR_LAST";
            } else if (item.getId() == 5) {
                salesTime = "YEAR_THIS";
            }
            // Only salesTime is saved. It is restored by loadSalesTime on the next launch, and
            // only the counters reload.
            prefs.edit().putString("sales_time", salesTime).apply();
            tvSalesInfoTime.setText(item.getName());
            loadSalesInfo();
        } else if (event.requestCode == 4147) {
//        0:上月 1:本月 2:上季度 3:本季度 4:上年 5:本年
            DictItem item = event.selectedItems.get(0);
            // The gauge index is kept in memory only. Both dashboard requests run again with the
            // new time key.
            dashboardDateType = item.getId();
            requestDashboardData(salesTimeKey(dashboardDateType));
        } else if (event.requestCode == 4148) {
//        0:上月 1:本月 2:上季度 3:本季度 4:上年 5:本年
            DictItem item = event.selectedItems.get(0);
            // The funnel index is kept in memory only. Only the funnel request runs again.
            funnelDateType = item.getId();
            requestFunnel(funnelDateType);
        } else if (event.requestCode == 4149) {
            DictItem item = event.selectedItems.get(0);
            // statisticPrefs stays null until refreshData has run with a non-empty scope, so it is
            // loaded here before the write.
            if (statisticPrefs == null) {
                loadContractPrefs();
            }
            // Dialog index to result type: 0 becomes 1 (by month), and 1 becomes 4 (by quarter),
            // skipping the week type. trendDateType holds the result type minus one, as in
            // loadContractPrefs.
            // resultType must be updated before the request. showContractChart and the label
            // filter read it when the data arrives.
            resultType = item.getId() == 1 ? 4 : 1;
            trendDateType = resultType - 1;
            statisticPrefs.edit().putInt("contract_result_type", resultType).apply();
            requestContractStatistics(trendDateType);
        }
    }


    /**
     * Posted by the scope picker. Reloads the scope from prefs before refreshData, so the new
     * selection is used by every request.
     */
    public void onEvent(EBChangeSelectRange event) {
        loadSelectedContacts();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the register in onCreate, so no further events reach
        // this instance.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
