/*
 * Shows customer counts per status as a bar chart, a rotatable ring chart or a funnel, with a
 * detail row for the status picked in the current view. onCreate restores the per-user chart mode
 * and department scope (or takes the scope from a deep link), sets up all three views and calls
 * loadStatusData, whose callback fills statusModels and draws only the view for the current
 * chartMode. The three views share statusModels, selectedIndex and selectedStatus, so a pick made
 * in one view carries over when chartMode changes. Picking departments or people saves the scope,
 * and it or a customer-changed event reloads the data.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.condition.SearchCustomerCondition;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.RotationTouchListener;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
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
import java.util.List;

/**
 * Deep-link entry point; onCreate tells this launch apart from a normal one by the boolean extra
 * it reads.
 */
@DeepLink("qywzk://crm/statistics/customerstatus")
public class CrmCustomerStatusStatisticsActivity extends RootActivity {

    /**
     * Intent extra for the screen title, read only on the non-deep-link path of onCreate.
     */
    public static final String TITLE = "title";
    /**
     * Intent extra for a parcelable status list; getIntent writes it, but the statuses drawn come
     * from loadStatusData.
     */
    public static final String REQUEST_STATUSES = "statuses";

    @BindView(R.id.tv_status_name)
    TextView mTvStatusName;

    @BindView(R.id.tv_status_name2)
    TextView mTvStatusName2;

    @BindView(R.id.tv_status_percent)
    TextView mTvStatusPercent;

    @BindView(R.id.tv_status_count)
    TextView mTvStatusCount;

    @BindView(R.id.tv_status_count2)
    TextView mTvStatusCount2;

    @BindView(R.id.tv_status_name3)
    TextView mTvStatusName3;

    @BindView(R.id.tv_status_count3)
    TextView mTvStatusCount3;

    @BindView(R.id.chart_type)
    IconCompoundText mChartType;

    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;

    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;

    @BindView(R.id.pie_chart)
    CrmPieChart mPieChart;

    @BindView(R.id.status_indicator)
    TopIndicatorDivider mIndicator;

    @BindView(R.id.layout_chart_bar)
    View mLayoutBar;

    @BindView(R.id.layout_chart_pie)
    View mLayoutPie;

    @BindView(R.id.layout_chart_funnel)
    View mLayoutFunnel;

    @BindView(R.id.layout_funnel)
    FunnelView mFunnelView;

    /**
     * Builds a launch intent carrying the status list and the title under the keys above.
     */
    public static Intent getIntent(Context context, ArrayList<CustomerStatusModel> statusModels, String title) {
        Intent intent = new Intent(context, CrmCustomerStatusStatisticsActivity.class);
        intent.putParcelableArrayListExtra(REQUEST_STATUSES, statusModels);
        intent.putExtra(TITLE, title);
        return intent;
    }

    /**
     * Statuses in server order; every view and selectedIndex index into this list, and
     * loadStatusData replaces its contents on each load.
     */
    private ArrayList<CustomerStatusModel> statusModels = new ArrayList<>();

    /**
     * Reused holder for the single bar data set; showBarChart clears it before adding a new set.
     */
    private ArrayList<IBarDataSet> barDataSets = new ArrayList<>();

    /**
     * The status shown in the detail rows, or null when nothing has been picked yet; the header
     * rows open a customer list only when it is set.
     */
    private CustomerStatusModel selectedStatus;
    /**
     * Created on the first department click and then reused, so its callback is registered once.
     */
    private ContactScopeLoader departmentPicker;

    /**
     * Current department and person scope, filled from prefs, the deep link or the picker, and
     * read by loadStatusData.
     */
    private ArrayList<Long> selectedDeptIds = new ArrayList<>();

    // 1 = bar chart, 2 = ring chart, 3 = funnel view
    private int chartMode;
    /**
     * Per-user preferences file, opened in onCreate, that holds the chart mode and the saved
     * scope.
     */
    private SharedPreferences prefs;
    private OneLinkagePopupWindow chartTypePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView and before any bound view is used below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_status_statistics);
        initToolbar();
        ButterKnife.bind(this);
        // Registers for onEvent; onDestroy unregisters so the bus does not keep this activity.
        EventBus.getDefault().register(this);

        String userId = Account.getInstance().getUserId();
        // The file name includes the user id, so each account keeps its own chart mode and scope.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, MODE_PRIVATE);
        // Defaults to 1 (bar chart) when nothing has been saved.
        chartMode = prefs.getInt("customer_status_statistics_mode", 1);

        String title;
        // A deep-link launch takes its title from VersionTable and its scope from the "scope"
        // extra, and never reads the saved scope.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            title = VersionTable.getInstance().getVersionOrDefault("customer_status_name", "客户状态");
            loadScopeFromIntent();
        } else {
            title = getIntent().getStringExtra(TITLE);
            // The department choice is stored as ids joined by '、', and it is split on that same
            // separator here.
            String deptSelectString = prefs.getString("csDepContacts", "");

            if (!TextUtils.isEmpty(deptSelectString)) {
                List<String> ids = Arrays.asList(deptSelectString.split("、"));
                // Saved ids go into selectedDeptIds before loadStatusData runs at the end of
                // onCreate, so the first query already uses the saved scope.
                selectedDeptIds.addAll(Contact.toLongIds(ids));

                ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
                mDepartmentBtn.setText(buildDepartmentLabel(contacts));
            }
        }

        setTitle(title);

        mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        mDepartmentBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        mIndicator.drawArrowFromCenter(true);
        mIndicator.setOffset(AndroidUtils.dipToPx(16.0F));

        List<String> chartModeList = new ArrayList<>();
        chartModeList.add("柱状图");
        chartModeList.add("环状图");
        chartModeList.add("漏斗视图");
        // The popup is opened with the label that matches the restored chartMode; any value other
        // than 2 or 3 marks the first label.
        String selectedName = "柱状图";
        if (chartMode == 2) {
            selectedName = "环状图";
        } else if (chartMode == 3) {
            selectedName = "漏斗视图";
        }
        // Picking the current mode again only dismisses the popup; a new mode updates visibility
        // and redraws from the loaded statusModels without fetching.
        chartTypePopup = new OneLinkagePopupWindow(this, chartModeList, selectedName, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String selectItem) {
                chartTypePopup.dismiss();
                if (index == 0 && chartMode != 1) {
                    chartMode = 1;
                    updateChartVisibility();
                    showBarChart();
                } else if (index == 1 && chartMode != 2) {
                    chartMode = 2;
                    StatisticFacade.trackCustomEvent("M10551");
                    updateChartVisibility();
                    showPieChart();
                } else if (index == 2 && chartMode != 3) {
                    chartMode = 3;
                    updateChartVisibility();
                    showFunnelChart();
                }
                // Runs on every pick, even when the mode did not change.
                if (prefs != null) {
                    prefs.edit().putInt("customer_status_statistics_mode", chartMode).apply();
                }
            }
        });
        // Undoes what the chart_type click does: the arrow points down again and the cover layer
        // is hidden.
        chartTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.cover_layout).setVisibility(View.GONE);
            }
        });

        // One shared listener handles the department button, the chart type button and the three
        // header rows, told apart by view id.
        mDepartmentBtn.setOnClickListener(chartTypeClickListener);
        mChartType.setOnClickListener(chartTypeClickListener);

        findViewById(R.id.layout_top).setOnClickListener(chartTypeClickListener);
        findViewById(R.id.layout_top2).setOnClickListener(chartTypeClickListener);
        findViewById(R.id.layout_top3).setOnClickListener(chartTypeClickListener);

        // Visibility is set before data arrives; in funnel mode the funnel stays hidden because
        // statusModels is still empty.
        updateChartVisibility();
        setupBarChart();
        setupPieChart();
        setupFunnel();
        // Must come after the three setup calls, because its callback draws into the configured
        // charts.
        loadStatusData();
    }

    /**
     * Reads a comma-separated id list from the deep link; unlike the picker result, this scope is
     * not written to prefs.
     */
    private void loadScopeFromIntent() {
        String scopeString = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scopeString)) {
            List<String> ids = Arrays.asList(scopeString.split(","));
            selectedDeptIds.addAll(Contact.toLongIds(ids));

            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
            mDepartmentBtn.setText(buildDepartmentLabel(contacts));
        }
    }

    /**
     * Shows only the layout for chartMode and sets the button label; any mode other than 1 or 2 is
     * treated as the funnel.
     */
    private void updateChartVisibility() {
        if (chartMode == 1) {
            mLayoutBar.setVisibility(View.VISIBLE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("柱状图");
        } else if (chartMode == 2) {
            mLayoutPie.setVisibility(View.VISIBLE);
            mLayoutBar.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("环形图");
        } else {
            mLayoutFunnel.setVisibility(View.VISIBLE);
            // The funnel view is hidden while no statuses are loaded; loadStatusData makes it
            // visible in funnel mode.
            mFunnelView.setVisibility(statusModels.size() > 0 ? View.VISIBLE : View.GONE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutBar.setVisibility(View.GONE);
            mChartType.setText("漏斗视图");
        }
    }

    /**
     * Sets up a draggable but not scalable horizontal bar chart with both value axes and the
     * legend hidden.
     */
    private void setupBarChart() {
        mBarChart.drawRoundCorner(true);
        mBarChart.setRoundCornerRadius(5, 5);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(false);
        mBarChart.setDescription("");

        mBarChart.setMaxVisibleValueCount(60);

        mBarChart.setPinchZoom(false);

        mBarChart.setDrawGridBackground(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(6);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisLeft().setAxisMinValue(0);
        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.getLegend().setEnabled(false);

        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setHighlightEnabled(true);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                // The first selection after the listener is set, usually the automatic highlight
                // from showBarChart, is not tracked; every later one is.
                if (userSelectedBar) {
                    StatisticFacade.trackCustomEvent("M10271");
                }
                // bars are drawn in reverse order of the status list
                selectedIndex = statusModels.size() - 1 - highlight.getXIndex();
                selectedStatus = statusModels.get(selectedIndex);
                mTvStatusName.setText(selectedStatus.name);
                mTvStatusCount.setText(Integer.toString(selectedStatus.count));

                userSelectedBar = true;
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Sets up a ring chart with percent values, no legend and touch rotation handled by
     * RotationTouchListener.
     */
    private void setupPieChart() {
        mPieChart.setDescription("");
        mPieChart.setUsePercentValues(true);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setDrawHoleEnabled(true);//内部设置圆环
        // Only the later rotation angle call, with 0, stays in effect.
        mPieChart.setRotationAngle(270);
        mPieChart.setTransparentCircleRadius(0);

        mPieChart.setHoleColor(Color.WHITE);

        mPieChart.setHighlightEnabled(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(true);

        mPieChart.getLegend().setEnabled(false);

        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                // Cancels any rotation still running so two animation loops never move the chart
                // at the same time.
                rotationHandler.removeMessages(1);
                selectedIndex = highlight.getXIndex();
                selectedStatus = statusModels.get(selectedIndex);
                showSelectedStatus();

                // Absolute angles are the running end angle of each slice, and draw angles are
                // each slice's own sweep.
                float[] angles = mPieChart.getAbsoluteAngles();
                float[] drawAngles = mPieChart.getDrawAngles();

                // rotate so that the middle of the selected slice points to 270 degrees
                currentAngle = startAngle = mPieChart.getRotationAngle();
                // Example: sweeps 90, 180, 90 give absolute angles 90, 270, 360; for index 1 the
                // slice middle is 270 - 180/2 = 180, so the target is 270 - 270 + 90 = 90.
                targetAngle = 270 - angles[selectedIndex] + drawAngles[selectedIndex] / 2f;
                targetAngle = Utils.getNormalizedAngle(targetAngle);
                // Starts the stepwise animation in animatePieRotation with the first tick after 20
                // ms.
                rotationHandler.sendEmptyMessageDelayed(1, 20);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        RotationTouchListener listener = new RotationTouchListener(mPieChart);
        listener.setRotationListener(new RotationTouchListener.OnRotationListener() {
            @Override
            public void onRotationChanged(float angle) {
                // While dragging, the slice under the 270 degree point becomes the selected
                // status; a negative index means no slice is there.
                int index = mPieChart.getIndexForAngle(270);

                if (selectedIndex != index && index >= 0) {
                    selectedIndex = index;
                    selectedStatus = statusModels.get(selectedIndex);
                    showSelectedStatus();
                }
            }

            @Override
            public void onRotationEnd() {
                // Highlighting on release calls onValueSelected, which turns the chart so the
                // slice middle sits at 270 degrees.
                mPieChart.highlightTouch(new Highlight(selectedIndex, 0));
            }
        });
        mPieChart.resetChartTouchListener(listener);
    }

    /**
     * Fills the ring chart detail row and colours the count and percent with the selected slice's
     * colour.
     */
    private void showSelectedStatus() {
        mTvStatusName2.setText(selectedStatus.name);
        mTvStatusCount2.setText(String.valueOf(selectedStatus.count));

        int color = mPieChart.getData().getDataSet().getColor(selectedIndex);
        // With a zero total the percent is that zero sum itself, so no division by zero happens;
        // otherwise the count is turned into a share of the total, e.g. 3 of 12 gives 25.
        float percent = mPieChart.getData().getYValueSum() == 0 ? mPieChart.getData().getYValueSum() : mPieChart.getPercentOfTotal(selectedStatus.count);
        mTvStatusCount2.setTextColor(color);
        mTvStatusPercent.setTextColor(color);
        PercentFormatter formatter = new PercentFormatter();
        String f = formatter.getFormattedValue(percent, null);
        String str = "占比" + f;
        mTvStatusPercent.setText(str);
    }

    /**
     * A funnel tap selects that position and shows its count in the funnel's colour for it,
     * cycling through the colour list by index modulo its size.
     */
    private void setupFunnel() {
        mFunnelView.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                selectedIndex = position;
                selectedStatus = statusModels.get(position);
                mTvStatusName3.setText(selectedStatus.name);
                mTvStatusCount3.setTextColor(mFunnelView.mStatusColors.get(position % mFunnelView.mStatusColors.size()));
                mTvStatusCount3.setText(String.valueOf(selectedStatus.count));
            }
        });
    }

    /**
     * Besides building the label, sets the button text colour, one colour for an empty scope and
     * another for a scope with entries.
     */
    private String buildDepartmentLabel(List<Contact> contacts) {
        String deptName;
        if (contacts.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            deptName = "选择部门或人员";
        } else {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            for (Contact contact : contacts) {
                builder.append(contact.getFullName()).append('、');
            }

            // Removes the separator after the last name so that, for example, names A and B give
            // "A、B".
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Labels longer than 8 characters are cut to their first 8 and end with "...".
            if (builder.length() > 8) {
                deptName = builder.subSequence(0, 8).toString() + "...";
            } else {
                deptName = builder.toString();
            }
        }
        return deptName;
    }

    /**
     * Index into statusModels of the selected status, shared by all three views; it is 0 until a
     * pick is made.
     */
    private int selectedIndex;
    private boolean userSelectedBar = false;

    /**
     * Feeds the bars in reverse, so the last status gets x index 0 and statusModels index k gets x
     * index count - 1 - k.
     */
    private void showBarChart() {

        ArrayList<BarEntry> entries = new ArrayList<>();

        ArrayList<String> statusNames = new ArrayList<>();
        int count = statusModels.size();
        for (int i = 0; i < count; i++) {
            CustomerStatusModel model = statusModels.get(count - 1 - i);
            // Axis labels longer than 4 characters are cut to 4 and end with "...".
            if (model.name.length() <= 4) {
                statusNames.add(model.name);
            } else {
                statusNames.add(model.name.substring(0, 4) + "...");
            }
            entries.add(new BarEntry(model.count, i));
        }

        BarDataSet set = new BarDataSet(entries, "客户状态");
        set.setDrawValues(false);
        set.setColor(Color.parseColor("#40A276"));
        set.setHighLightColor(Color.parseColor("#51C893"));

        set.setBarSpacePercent(50f);

        barDataSets.clear();
        barDataSets.add(set);

        BarData data = new BarData(statusNames, barDataSets);
        data.setValueTextSize(10f);

        mBarChart.setData(data);
        mBarChart.invalidate();

        // With no selection, x index count - 1 is highlighted, which is statusModels index 0;
        // otherwise the kept selection is mapped back, e.g. count 5 and selectedIndex 1 give x
        // index 3.
        if (selectedStatus == null) {
            mBarChart.highlightTouch(new Highlight(count - 1, 0));
        } else {
            mBarChart.highlightTouch(new Highlight(count - 1 - selectedIndex, 0));
        }

        mBarChart.animateY(1000);
    }

    /**
     * Unlike the bar chart, slices follow statusModels order, so x index and list index are the
     * same.
     */
    private void showPieChart() {

        ArrayList<String> statusNames = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        int count = statusModels.size();
        for (int i = 0; i < count; i++) {
            CustomerStatusModel status = statusModels.get(i);
            if (status.name.length() <= 4) {
                statusNames.add(status.name);
            } else {
                statusNames.add(status.name.substring(0, 4) + "...");
            }
            Entry entry = new Entry(status.count, i);
            entries.add(entry);
        }

        PieDataSet set = new PieDataSet(entries, null);
        set.setSliceSpace(0);
        set.setSelectionShift(5);

        // 22 colours; MPAndroidChart picks a slice colour by index modulo the list size, so later
        // slices reuse them.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#71b8ba"));
        colors.add(Color.parseColor("#5f93a8"));
        colors.add(Color.parseColor("#f78065"));
        colors.add(Color.parseColor("#ffd06d"));
        colors.add(Color.parseColor("#9cd471"));
        colors.add(Color.parseColor("#4faeb0"));
        colors.add(Color.parseColor("#386771"));
        colors.add(Color.parseColor("#a5d97d"));
        colors.add(Color.parseColor("#f47463"));
        colors.add(Color.parseColor("#fac34d"));
        colors.add(Color.parseColor("#a4cc86"));
        colors.add(Color.parseColor("#5d8b9e"));
        colors.add(Color.parseColor("#a4cc86"));
        colors.add(Color.parseColor("#fac34d"));
        colors.add(Color.parseColor("#f47463"));
        colors.add(Color.parseColor("#a5d97d"));
        colors.add(Color.parseColor("#386771"));
        colors.add(Color.parseColor("#4faeb0"));
        colors.add(Color.parseColor("#9cd471"));
        colors.add(Color.parseColor("#ffd06d"));
        colors.add(Color.parseColor("#f78065"));
        colors.add(Color.parseColor("#5f93a8"));

        set.setColors(colors);
        set.setHighlightEnabled(true);

        PieData pieData = new PieData(statusNames, set);
        pieData.setValueTextSize(11);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueFormatter(new PercentFormatter());

        mPieChart.setData(pieData);

        // With no selection the slice at count - 1, the last status, is highlighted; otherwise the
        // kept selection is highlighted and turned to 270 degrees at once, using the same formula
        // as the listener.
        if (selectedStatus == null) {
            mPieChart.highlightTouch(new Highlight(count - 1, 0));
        } else {
            mPieChart.highlightTouch(new Highlight(selectedIndex, 0));
            float[] drawAngles = mPieChart.getAbsoluteAngles();
            float[] drawAngles2 = mPieChart.getDrawAngles();
            mPieChart.setRotationAngle(270 - drawAngles[selectedIndex] + drawAngles2[selectedIndex] / 2f);
        }

        mPieChart.animateY(1000);
    }

    /**
     * Funnel names longer than 8 characters are cut to 8 and end with "..."; with no selection
     * position 0 is highlighted.
     */
    private void showFunnelChart() {
        List<FunnelModel> list = new ArrayList<>();
        int count = statusModels.size();
        for (int i = 0; i < count; i++) {
            FunnelModel model = new FunnelModel();
            String status = statusModels.get(i).name;
            if (status.length() > 8) {
                status = status.substring(0, 8) + "...";
            }
            model.name = status;
            model.count = statusModels.get(i).count;
            list.add(model);
        }
        mFunnelView.setFunnelList(list, true);

        if (selectedStatus != null) {
            mFunnelView.highLightTouch(selectedIndex);
        } else {
            mFunnelView.highLightTouch(0);
        }
    }

    /**
     * targetAngle is where the animation stops, startAngle decides its direction, and currentAngle
     * is the angle set on the next tick.
     */
    private float targetAngle;
    private float startAngle;
    private float currentAngle;
    /**
     * Degrees moved per 20 ms tick.
     */
    private float angleStep = 24.0f;

    /**
     * Drives the ring rotation: each message with what == 1 runs one step of animatePieRotation.
     */
    private Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    animatePieRotation();
                default:
                    break;
            }
        }
    };

    // Steps the pie rotation towards targetAngle every 20 ms until it is close enough.
    private void animatePieRotation() {
        // Ends by snapping to the target once within one step, or when currentAngle leaves the
        // range -360 to 360. Example: from 0 to 90 it shows 0, 24 and 48, then snaps to 90.
        // Direction comes from comparing target and start, not from the shorter way round.
        if (Math.abs(targetAngle - currentAngle) < angleStep || Math.abs(currentAngle) > 360f) {
            mPieChart.setRotationAngle(targetAngle);
            currentAngle = 0.0f;
            mPieChart.invalidate();
        } else {
            mPieChart.setRotationAngle(currentAngle);
            if (targetAngle > startAngle) {
                currentAngle += angleStep;
            } else {
                currentAngle -= angleStep;
            }
            mPieChart.invalidate();
            rotationHandler.sendEmptyMessageDelayed(1, 20);
        }
    }

    /**
     * Shows the loading indicator, queries with the current scope and hides the indicator in both
     * the result and the error callback.
     */
    private void loadStatusData() {
        showLoading();
        SearchCustomerCondition condition = new SearchCustomerCondition();

        // The query scope is taken from selectedDeptIds, which holds the same scope shown on the
        // button, whether it came from prefs, a deep link or the picker.
        if (!selectedDeptIds.isEmpty()) {
            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
            condition.setContacts(contacts);
        }

        CustomerApi.fetchCustomerStatics(this, condition, new CustomerApi.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object... os) {
                // The first result item is taken to be the list of statuses. It replaces
                // statusModels entirely, so a selection from an earlier load that points past the
                // end of a shorter list is dropped.
                List<CustomerStatusModel> data = (List<CustomerStatusModel>) os[0];

                statusModels.clear();
                statusModels.addAll(data);
                // Example: selectedIndex 6 with a new list of 4 statuses drops back to index 0 and
                // no selection.
                if (selectedIndex >= statusModels.size()) {
                    selectedStatus = null;
                    selectedIndex = 0;
                }

                // Only the view for the current mode is drawn; the others are built when the user
                // switches to them.
                if (chartMode == 1) {
                    showBarChart();
                } else if (chartMode == 2) {
                    showPieChart();
                } else if (chartMode == 3) {
                    mFunnelView.setVisibility(View.VISIBLE);
                    showFunnelChart();
                }
                // Passes the loaded statuses on to other subscribers after the chart is drawn.
                EventBus.getDefault().post(new OnCustomerStatusStatisticsEvent(data));
                dismissLoading();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(CrmCustomerStatusStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * EventBus callback; a change to the user's customers reloads the counts with the current
     * scope.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        loadStatusData();
    }


    private View.OnClickListener chartTypeClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_top:
                case R.id.layout_top2:
                case R.id.layout_top3:
                    // A header row opens the customer list only after a status has been picked.
                    if (selectedStatus != null) {
                        StatisticFacade.trackCustomEvent("M10272");
                        Intent intent = StatusCustomerListActivity.buildIntent(CrmCustomerStatusStatisticsActivity.this, selectedStatus);
                        startActivity(intent);
                    }
                    break;
                case R.id.condition_department:
                    if (departmentPicker == null) {
                        departmentPicker = new ContactScopeLoader(CrmCustomerStatusStatisticsActivity.this);

                        departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                            // Runs after loadPrincipalScope resolves which departments and people
                            // may be offered, and opens the contact book with the current
                            // selectedDeptIds already checked.
                            @Override
                            public void onScopeResolved(List<Long> deptIds, List<Long> directContactIds) {
                                // 选择联系人
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedDeptIds, new ContactBookParam.SelectCallback() {
                                    @Override
                                    public boolean onSelect(List<Long> selectIds, int tab) {
                                        // A new selection replaces the old one completely. It is
                                        // saved to prefs in the same joined form that
                                        // onCreate parses, and then the data is fetched
                                        // again.
                                        selectedDeptIds.clear();
                                        selectedDeptIds.addAll(selectIds);
                                        ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectIds);
                                        mDepartmentBtn.setText(buildDepartmentLabel(contacts));
                                        prefs.edit().putString("csDepContacts", StringUtils.joinIds(selectIds)).apply();
                                        loadStatusData();
                                        return true;
                                    }
                                });

                                // The department section, present only when deptIds is not empty,
                                // comes before the sections built from the direct contacts.
                                ArrayList<ContactGroup> sourceSections = new ArrayList<>();
                                ArrayList<ContactGroup> deptGroup = new ArrayList<>();
                                if (!deptIds.isEmpty()) {
                                    ContactGroup deptContactGroup = new ContactGroup();
                                    deptContactGroup.selected = true;
                                    deptContactGroup.name = "部门";
                                    deptContactGroup.contacts = ContactManager.getInstance().getContacts(deptIds);
                                    deptGroup.add(deptContactGroup);
                                }

                                ArrayList<ContactGroup> contactGroups = new ArrayList<>();
                                ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(directContactIds);

                                ContactManager.buildSections(contactList, contactGroups);
                                sourceSections.addAll(deptGroup);
                                sourceSections.addAll(contactGroups);

                                param.sourceSections = sourceSections;
                                param.bGlobalSearch = false;

                                ContactBookActivity.runActivity(CrmCustomerStatusStatisticsActivity.this, param);
                            }
                        });
                    }
                    // Runs on every click, so the offered scope is loaded again each time the
                    // picker opens.
                    departmentPicker.loadPrincipalScope();
                    break;
                case R.id.chart_type:
                    // The arrow turns up and a cover layer shows while the popup is open; the
                    // popup's dismiss listener undoes both.
                    mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    chartTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
