/*
 * Shows how customers are spread across regions as a horizontal bar chart that the user drills
 * into from country to province to city, optionally narrowed to chosen departments or people.
 * Every fetch goes through loadData, which fills dataList, and then renderChart, which turns it
 * into bars and preselects one. The chart's selection listener keeps selectedModel and the header
 * text in step. Tapping the header uses selectedModel and filterPoi to go one level deeper or to
 * open the customer list, while the breadcrumb views step back up. The department choice is saved
 * per user in SharedPreferences and restored in initView before the first fetch.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 客户分布
 */
public class CustomerDistributionActivity extends RootActivity{
    /**
     * Builds the launch intent with no extras; the screen's filter comes from saved preferences
     * and later taps.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CustomerDistributionActivity.class);
    }

    @BindView(R.id.tv_country)
    TextView mTvCountry;

    @BindView(R.id.tv_province)
    TextView mTvProvince;

    @BindView(R.id.tv_city)
    TextView mTvCity;

    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;

    @BindView(R.id.tv_region_name)
    TextView mTvRegionName;

    @BindView(R.id.tv_customer_count)
    TextView mTvCustomerCount;

    @BindView(R.id.layout_chart)
    View layoutChart;

    @BindView(R.id.layout_top)
    View layoutTop;

    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;

    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Region whose bar is highlighted; set by the chart listener, cleared on each successful
     * fetch, and read by the header tap to pick the next drill-down step.
     */
    private CustomerDistributionModel selectedModel;

    /**
     * Department or person ids that scope every fetch; restored from preferences in initView and
     * replaced wholesale by the contact picker.
     */
    private ArrayList<Long> selectedDeptIds = new ArrayList<>();

    /**
     * Regions in reversed server order, so a bar's x index is also its position here; the chart
     * listener indexes this list directly.
     */
    private ArrayList<CustomerDistributionModel> dataList = new ArrayList<>();

    private ArrayList<IBarDataSet> dataSets = new ArrayList<>();

    /**
     * Created on the first department tap and then reused, so its callback is set only once.
     */
    private ContactScopeLoader departmentPicker;

    /**
     * Current drill-down path: empty province means country level, a province means province
     * level, a city means city level; district is filled only just before opening the list.
     */
    private PoiData filterPoi = new PoiData();

    /**
     * Opened in initView against a file named with the user id, so each account on the device
     * keeps its own saved department choice.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_distribution);
        // Binding must come before initView, which reads and configures the bound views.
        ButterKnife.bind(this);
        initView();
        // The first fetch already uses the department ids restored in initView.
        loadData();
    }

    private void initView() {
        initToolbar();
        setTitle("客户分布");
        // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size, so
        // the arrow is sized to 6 by 4 dp here before being attached.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        drawable.setBounds(0, 0, AndroidUtils.dipToPx(6.0F), AndroidUtils.dipToPx(4.0F));
        mDepartmentBtn.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0F));
        mDepartmentBtn.setCompoundDrawables(null, null, drawable, null);
        mTvCountry.setOnClickListener(clickListener);
        mTvProvince.setOnClickListener(clickListener);
        mDepartmentBtn.setOnClickListener(clickListener);
        layoutTop.setOnClickListener(clickListener);

        String userId = Account.getInstance().getUserId();
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, Context.MODE_PRIVATE);
        String json = preferences.getString("customerDistributionDepContacts", "");
        // Saved ids are separated by "、"; an empty value means nothing was chosen and the button
        // keeps its layout text.
        if (!TextUtils.isEmpty(json)) {
            List<String> strings = Arrays.asList(json.split("、"));
            selectedDeptIds.addAll(Contact.toLongIds(strings));
            List<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
            mDepartmentBtn.setText(formatDepartmentNames(contacts));
        }
        initChart();
        initEmptyView();
    }

    private void initChart() {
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
        xAxis.setYOffset(6f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        mBarChart.getAxisLeft().setEnabled(false);
        // Bars start from zero even though the axis is hidden, so their lengths stay proportional
        // to the counts.
        mBarChart.getAxisLeft().setAxisMinValue(0f);

        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.getLegend().setEnabled(false);

        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setHighlightEnabled(true);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The x index equals the position in dataList because renderChart creates entry i
                // from dataList.get(i); the header then shows the full name, not the shortened
                // axis label.
                int position = h.getXIndex();
                CustomerDistributionModel model = dataList.get(position);
                selectedModel = model;
                mTvRegionName.setText(selectedModel.name);
                mTvCustomerCount.setText(String.valueOf(selectedModel.count));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private void initEmptyView() {
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_customer_distribution);
        TextView title = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        title.setText("还没有客户分布数据哦~");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole chart from dataList: one bar per region, with the chart resized to fit
     * every row.
     */
    private void renderChart() {
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        ArrayList<String> xValues = new ArrayList<>();

        int count = dataList.size();

        ViewGroup.LayoutParams params = mBarChart.getLayoutParams();
        // Height grows with the row count so each bar gets about 40dp; five regions give 5 × 40 +
        // 20 = 220dp.
        params.height = AndroidUtils.dipToPx(40.0F) * dataList.size() + AndroidUtils.dipToPx(20.0F);
        mBarChart.setLayoutParams(params);

        for (int i = 0; i < count; i++) {
            CustomerDistributionModel distributionModel = dataList.get(i);
            // Axis labels keep at most four characters; a six-character name shows its first four
            // plus "...".
            String name = distributionModel.name.length() <= 4 ? distributionModel.name : distributionModel.name.substring(0, 4) + "...";
            xValues.add(name);
            BarEntry entry1 = new BarEntry(distributionModel.count, i);
            yValues.add(entry1);
        }
        BarDataSet dataSet = new BarDataSet(yValues, "客户分布");
        dataSet.setDrawValues(false);
        dataSet.setColor(Color.parseColor("#FEBF6B"));
        dataSet.setHighLightColor(Color.parseColor("#FF960A"));
        dataSet.setBarSpacePercent(50);
        dataSets.clear();
        dataSets.add(dataSet);

        BarData barData = new BarData(xValues, dataSets);
        barData.setValueTextSize(10);

        mBarChart.setData(barData);
        mBarChart.invalidate();

        // Coming from loadData, selectedModel is null and the list is non-empty, so the bar at the
        // highest index, the server's first item, is highlighted; highlightTouch also notifies the
        // selection listener, which fills the header.
        if (selectedModel == null && count > 0) {
            mBarChart.highlightTouch(new Highlight(count - 1, 0));
        } else if (count == 0) {
            selectedModel = null;
            mTvRegionName.setText("");
            mTvCustomerCount.setText("");
        }

        mBarChart.animateY(1000);
    }

    /**
     * Fetches counts for the current department ids and region path; every filter change ends by
     * calling this.
     */
    private void loadData() {
        showLoading();
        CustomerApi.fetchRegionStatistics(this, selectedDeptIds, filterPoi, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                List<CustomerDistributionModel> resultList = (List<CustomerDistributionModel>) objects[0];
                dataList.clear();
                dataList.addAll(resultList);
                // Reversed so the server's first item takes the last index, which renderChart
                // highlights.
                Collections.reverse(dataList);
                // Reset so renderChart preselects a bar and a header tap cannot act on a region
                // from the previous level.
                selectedModel = null;

                if (dataList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    layoutChart.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    layoutChart.setVisibility(View.VISIBLE);
                    renderChart();
                }
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(CustomerDistributionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins contact names with "、" and shortens the result, and also recolours the button: grey
     * with a placeholder when nothing is chosen, orange otherwise.
     */
    private String formatDepartmentNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
            builder.append(contact.getFullName());
            builder.append('、');
        }
        // Drops the separator left after the last name.
        if (builder.length() > 1) {
            char lastChar = builder.charAt(builder.length() - 1);
            if (lastChar == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        // Keeps at most eight characters; three names "销售部", "市场部", "技术部" join to eleven, so the
        // first eight "销售部、市场部、" are shown followed by "...".
        if (builder.length() > 8) {
            return builder.subSequence(0, 8).toString() + "...";
        } else {
            return builder.toString();
        }
    }

    /**
     * One listener for the header, the department button and the two breadcrumb views, dispatched
     * by view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_top:
                    // A header tap with no highlighted region does nothing.
                    if (selectedModel != null) {
                        // The region labelled "未标记" cannot be drilled into, so its customer list
                        // is opened at once with that label.
                        if (TextUtils.equals(selectedModel.name, "未标记")) {
                            startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this, filterPoi, selectedDeptIds, "未标记"));
                        } else {
                            // At country level the chosen name becomes the province; the country
                            // breadcrumb turns dark and bold to show it can step back, and the
                            // next fetch returns cities.
                            if (TextUtils.isEmpty(filterPoi.province)) {
                                filterPoi.province = selectedModel.name;
                                mTvProvince.setText(">  " + selectedModel.name);
                                mTvProvince.setVisibility(View.VISIBLE);

                                mTvCountry.setTextColor(getResources().getColor(R.color.color_333333));
                                mTvCountry.getPaint().setFakeBoldText(true);

                                loadData();
                            } else {
                                if (TextUtils.isEmpty(filterPoi.city)) {
                                    filterPoi.city = selectedModel.name;
                                    mTvCity.setText(">  " + selectedModel.name);
                                    mTvCity.setVisibility(View.VISIBLE);

                                    mTvProvince.setTextColor(getResources().getColor(R.color.color_333333));
                                    mTvProvince.getPaint().setFakeBoldText(true);

                                    loadData();
                                } else {
                                    // At city level the chosen name is a district, so the tap
                                    // opens the customer list instead of fetching again.
                                    filterPoi.district = selectedModel.name;
                                    startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this, filterPoi, selectedDeptIds, filterPoi.district));
                                }
                            }
                        }
                    }
                    break;
                case R.id.condition_department: {
                    if (departmentPicker == null) {
                        departmentPicker = new ContactScopeLoader(CustomerDistributionActivity.this);
                        departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(List<Long> scope, List<Long> userIds) {
                                // The picker opens with the current ids preselected.
                                ContactBookParam iuParam = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedDeptIds, new ContactBookParam.SelectCallback() {
                                    @Override
                                    public boolean onSelect(List<Long> selectedIds, int type) {
                                        // The picker's result replaces the old selection entirely,
                                        // then it is shown, saved and applied.
                                        selectedDeptIds.clear();
                                        selectedDeptIds.addAll(selectedIds);
                                        mDepartmentBtn.setText(formatDepartmentNames(ContactManager.getInstance().getContacts(selectedIds)));

                                        preferences.edit()
                                                .putString("customerDistributionDepContacts", StringUtils.joinIds(selectedIds))
                                                .apply();

                                        // A new scope restarts at country level, so the old region
                                        // path is cleared and the province and city breadcrumbs
                                        // are hidden.
                                        filterPoi.province = "";
                                        filterPoi.city = "";
                                        filterPoi.district = "";
                                        mTvProvince.setVisibility(View.GONE);
                                        mTvCity.setVisibility(View.GONE);
                                        loadData();
                                        return true;
                                    }
                                });

                                ArrayList<ContactGroup> sources = new ArrayList<>();
                                List<ContactGroup> memberSection = new ArrayList<>();
                                // The "部门" group is added first and only when the scope has
                                // entries; the remaining contacts are grouped into sections after
                                // it.
                                if (!scope.isEmpty()) {
                                    ContactGroup memberGroup = new ContactGroup();
                                    memberGroup.selected = true;
                                    memberGroup.name = "部门";
                                    memberGroup.contacts = ContactManager.getInstance().getContacts(scope);
                                    memberSection.add(memberGroup);
                                }
                                List<ContactGroup> departSection = new ArrayList<>();
                                ContactManager.buildSections(ContactManager.getInstance().getContacts(userIds), departSection);
                                sources.addAll(memberSection);
                                sources.addAll(departSection);
                                iuParam.sourceSections = sources;
                                iuParam.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CustomerDistributionActivity.this, iuParam);
                            }
                        });
                    }
                    // The scope is loaded again on every tap, and the picker is opened from the
                    // callback once it resolves.
                    departmentPicker.loadPrincipalScope();
                    break;
                }
                case R.id.tv_country:
                    // Works only below country level; it clears all three levels, greys the
                    // country breadcrumb and refetches.
                    if (!TextUtils.isEmpty(filterPoi.province)) {
                        filterPoi.province = "";
                        filterPoi.city = "";
                        filterPoi.district = "";
                        mTvCountry.setTextColor(getResources().getColor(R.color.color_cccccc));
                        mTvCountry.getPaint().setFakeBoldText(false);
                        mTvProvince.setVisibility(View.GONE);
                        mTvCity.setVisibility(View.GONE);
                        loadData();
                    }
                    break;
                case R.id.tv_province:
                    // Works only at city level; it clears city and district, greys the province
                    // breadcrumb and refetches province data.
                    if (!TextUtils.isEmpty(filterPoi.city)) {
                        filterPoi.city = "";
                        filterPoi.district = "";
                        mTvProvince.setTextColor(getResources().getColor(R.color.color_cccccc));
                        mTvProvince.getPaint().setFakeBoldText(false);
                        mTvCity.setVisibility(View.GONE);
                        loadData();
                    }
                    break;
            }
        }
    };
}
