/*
 * Drives a contract statistics screen, sitting between a view, a ContractStatisticStore and a bar
 * chart. Call attachView before anything else, because it creates the store that every other
 * method reads and writes. The store's chart type (1 for contract amount, 2 for plan) then chooses
 * which set of preference keys each setter persists to and which server API loadData calls. A load
 * starts with restoreFromIntent, the contact picker or an EventBus event, passes through loadData
 * into the store, and ends with the bar data, left-axis maximum and indicator position being
 * pushed to the view and chart.
 */
package com.pelvara.app.oa.crm.contract.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.contract.data.ContractStatisticDataSource;
import com.pelvara.app.oa.crm.contract.data.ContractStatisticStore;
import com.pelvara.app.oa.crm.contract.view.ContractStatisticView;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.event.OnContractScopeChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsTimeChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractStatisticModel1;
import com.pelvara.app.oa.crm.model.ContractStatisticModel2;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.design.widget.chart.LongValueFormatter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.TimeUtils;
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
import java.util.TimeZone;

public class ContractStatisticPresenter {

    /**
     * Created lazily on the first showContactPicker call and reused afterwards, so its scope
     * callback is registered only once.
     */
    private ContactScopeLoader contactController;
    /**
     * Holds the selection state (year, time, result type, plan type, department ids), the loaded
     * items and the persisted preferences; null until attachView runs.
     */
    private ContractStatisticDataSource model;
    private ContractStatisticView view;
    /**
     * Set only by setupChart, and dereferenced in loadData's success callbacks, so setupChart must
     * run before any load completes.
     */
    private BarChart chart;

    public void onCreate(Bundle savedInstanceState) {
        // EventBus delivers the onEvent methods below only while this instance is registered;
        // unregister must balance this call.
        EventBus.getDefault().register(this);
    }

    public void attachView(ContractStatisticView view) {
        this.view = view;
        // A fresh store replaces any earlier one, so previously loaded items and selections are
        // dropped when the view is re-attached.
        this.model = new ContractStatisticStore();
    }

    public void initView() {
        this.view.initView();
    }

    public void onNewIntent(Intent intent) {

    }

    public void restorePreferences(SharedPreferences preferences) {
        // Must precede restoreFromIntent, which reads saved values through the store's
        // preferences.
        this.model.setPreferences(preferences);
    }

    public void applyYear(int selectYear) {
        // The value stored here is the chart type that restoreFromIntent, the setters and loadData
        // branch on, so call this before restoring.
        this.model.setChartType(selectYear);
    }

    /**
     * Resolves the initial selection from either a deep link or the saved preferences, then writes
     * it back through the setters so the values are persisted and shown. Scope and result type
     * stay 1 unless a matching chart type supplies saved values; for a chart type other than 1 or
     * 2, time and year stay 0.
     */
    public void restoreFromIntent(Intent intent) {
        int contractYear = 0;
        long selectedTime = 0;
        int scopeType = 1;
        int resultType = 1;
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            String time = intent.getStringExtra("time");
            if (!TextUtils.isEmpty(time)) {
                // A "time" extra that is not a decimal long is ignored, as if it were absent.
                try {
                    selectedTime = Long.parseLong(time);
                    // Example: a time of 1700000000000 milliseconds gives the year taken from that
                    // instant; the parse happens first, so a bad string leaves contractYear at 0.
                    contractYear = DateUtils.getDateField(Calendar.YEAR, selectedTime);
                } catch (NumberFormatException e) {
                    selectedTime = 0;
                }
            }
            String scope = intent.getStringExtra("scope");
            if (!TextUtils.isEmpty(scope)) {
                // Deep-link scope ids are comma separated, unlike the saved preference string,
                // which is split on 、 below.
                String[] userIds = scope.split(",");
                List<String> idList = Arrays.asList(userIds);
                // If no scope extra is present, the store keeps whatever department ids it already
                // held, and setSelectedDeps below re-saves those.
                this.model.setDepartmentIds(Contact.toLongIds(idList));
            }
        } else {
            if (this.model.getChartType() == 1) {
                selectedTime = this.model.getLong("contract_amount_selected_time", System.currentTimeMillis());
                contractYear = this.model.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));
                scopeType = this.model.getInt("contract_scope_type", 1);
                resultType = this.model.getInt("contract_result_type", 1);
            } else if (this.model.getChartType() == 2) {
                selectedTime = this.model.getLong("contract_plan_selected_time", System.currentTimeMillis());
                contractYear = this.model.getInt("contract_plan_year", Calendar.getInstance().get(Calendar.YEAR));
                scopeType = this.model.getInt("contract_plan_scope_type", 1);
                resultType = this.model.getInt("contract_plan_result_type", 1);
            }
            // Chart type 1 reads the amount key; every other type reads the plan key, matching the
            // key choice in setSelectedDeps.
            String depContacts = this.model.getString(this.model.getChartType() == 1 ? "contractDepContacts" : "contractPlanDepContacts", "");
            if (!TextUtils.isEmpty(depContacts)) {
                List<String> idList = Arrays.asList(depContacts.split("、"));
                this.model.setDepartmentIds(Contact.toLongIds(idList));
            }
        }
        this.model.setSelectedTime(selectedTime);
        this.model.setYear(contractYear);
        this.model.setResultType(resultType);
        // Scope type goes straight to the store here, with no setScopeType call, so it is neither
        // persisted again nor pushed to the view.
        this.model.setPlanType(scopeType);
        // Each setter stores, saves under the chart-type key and updates the view, so the restored
        // state is written back at once.
        this.setSelectedTime(this.model.getSelectedTime());
        this.setYear(this.model.getYear());
        this.setResultType(this.model.getResultType());
        this.setSelectedDeps(this.model.getDepartmentIds());
    }

    public void setupChart(BarChart chart) {
        this.chart = chart;
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // The minimum of 6 matches the floor that computeAxisMax applies to the axis maximum.
        leftAxis.setAxisMinValue(6f);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new LongValueFormatter());

        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawGridLines(false);
        xLabels.setAxisLineColor(Color.argb(33, 0, 0, 0));
        // Shows one x label out of every three.
        xLabels.setLabelsToSkip(2);
        xLabels.setTextColor(Color.parseColor("#9B9B9B"));

        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setTextSize(11f);

        mLegend.setTextColor(Color.argb(100, 153, 153, 153));
        mLegend.setXEntrySpace(62f);

        chart.setMaxVisibleValueCount(60);

        chart.setAutoScaleMinMaxEnabled(true);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        chart.setDescription("");
        chart.setNoDataText("");
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        chart.animateY(1000);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        // Only matters if the chart already holds data; on a first setup getData is null and
        // highlighting is left as the library default.
        if (chart.getData() != null) {
            BarData data = (BarData) chart.getData();
            data.setHighlightEnabled(true);
        }
    }

    /**
     * Loads the allowed principal scope asynchronously, then opens a multi-select contact book
     * restricted to those departments and users. The view must be an Activity and a Context for
     * the casts to succeed.
     */
    public void showContactPicker(Intent intent, final int requestCode) {
        if (contactController == null) {
            contactController = new ContactScopeLoader((Activity) view);
            contactController.setCallback(new ContactScopeLoader.ScopeCallback() {
                @Override
                public void onScopeResolved(List<Long> depIds, List<Long> userIds) {
                    // Preselects the current department ids; the cast requires the store to return
                    // an ArrayList, otherwise it throws ClassCastException.
                    ContactBookParam depParam = ContactBookParam.buildMultiSelectParam("选择部门或人员", (ArrayList<Long>) model.getDepartmentIds(), new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> ids, int flag) {
                            // On confirm, the selection is shown, stored, saved under the
                            // chart-type key and reloaded; returning true accepts the selection.
                            ArrayList<Contact> selectedDeps = ContactManager.getInstance().getContacts(ids);
                            view.showSelectedDeps(selectedDeps);
                            model.setDepartmentIds(ids);
                            model.saveString(model.getChartType() == 1 ? "contractDepContacts" : "contractPlanDepContacts", StringUtils.joinIds(ids));
                            loadData();
                            return true;
                        }
                    });

                    //可选联系人列表
                    ArrayList<ContactGroup> sourceGroups = new ArrayList<>();
                    // The department group is added only when the scope has department ids, and it
                    // is listed before the user sections built below.
                    ArrayList<ContactGroup> departments = new ArrayList<>();
                    //部门
                    if (!depIds.isEmpty()) {
                        ContactGroup cgd = new ContactGroup();
                        cgd.selected = true;
                        cgd.name = "部门";
                        cgd.contacts = ContactManager.getInstance().getContacts(depIds);
                        departments.add(cgd);
                    }
                    ArrayList<ContactGroup> secs = new ArrayList<>();
                    ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(userIds);
                    // Fills secs with section groups built from the resolved user contacts.
                    ContactManager.buildSections(contacts, secs);
                    sourceGroups.addAll(departments);
                    sourceGroups.addAll(secs);
                    depParam.sourceSections = sourceGroups;
                    depParam.bGlobalSearch = false;
                    ContactBookActivity.runActivity((Context) view, depParam);
                }
            });
        }
        // Runs on every call, so the scope is fetched again each time the picker opens, and
        // onScopeResolved fires after each fetch.
        contactController.loadPrincipalScope();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Casts the item at position according to chart type and moves the selected time to that
     * item's date, which also persists it; a null item changes nothing.
     */
    public void onItemSelected(int position) {
        if (this.model.getChartType() == 1) {
            ContractStatisticModel1 statisticItem = (ContractStatisticModel1) this.model.getItems().get(position);
            if (statisticItem != null) {
                this.view.showSelectedItem(statisticItem);
                this.setSelectedTime(statisticItem.date);
            }
        } else if (this.model.getChartType() == 2) {
            ContractStatisticModel2 statisticItem = (ContractStatisticModel2) this.model.getItems().get(position);
            if (statisticItem != null) {
                this.view.showSelectedItem(statisticItem);
                this.setSelectedTime(statisticItem.date);
            }
        }
    }

    /**
     * The same pattern holds in the setters below: update the store, save under the amount key for
     * chart type 1 or the plan key otherwise, then refresh the view.
     */
    public void setYear(int year) {
        this.model.setYear(year);
        if (this.model.getChartType() == 1) {
            this.model.saveInt("contract_year", year);
        } else {
            this.model.saveInt("contract_plan_year", year);
        }
        this.view.showSelectedYear(year);
    }

    public void setSelectedTime(long time) {
        this.model.setSelectedTime(time);
        if (this.model.getChartType() == 1) {
            this.model.saveLong("contract_amount_selected_time", time);
        } else {
            this.model.saveLong("contract_plan_selected_time", time);
        }
        this.view.showSelectedTime(time);
    }

    public long getSelectedTime() {
        return this.model.getSelectedTime();
    }

    public void setResultType(int resultType) {
        this.model.setResultType(resultType);
        if (this.model.getChartType() == 1) {
            this.model.saveInt("contract_result_type", resultType);
        } else {
            this.model.saveInt("contract_plan_result_type", resultType);
        }
        this.view.showSelectedResultType(resultType);
    }

    public void setScopeType(int scopeType) {
        this.model.setPlanType(scopeType);
        if (this.model.getChartType() == 1) {
            this.model.saveInt("contract_scope_type", scopeType);
        } else {
            this.model.saveInt("contract_plan_scope_type", scopeType);
        }
        this.view.showSelectedScopeType(scopeType);
    }

    /**
     * Year keys return the year derived from the selected time, not the stored year, so the two
     * can differ after setYear. Unknown keys return 0, and a null key throws.
     */
    public int getTypeForKey(String key) {
        int type = 0;
        if (key.equals("contract_year") || key.equals("contract_plan_year")) {
            type = DateUtils.getYear(this.model.getSelectedTime());
        } else if (key.equals("contract_result_type") || key.equals("contract_plan_result_type")) {
            type = model.getResultType();
        } else if (key.equals("contract_scope_type") || key.equals("contract_plan_scope_type")) {
            type = model.getPlanType();
        }
        return type;
    }

    /**
     * Types 1 and 3 map to 月 and 日. Type 2 maps to 周 and type 4 to 季. Any other value falls back to 月.
     */
    public String getUnitLabel(int resultType) {
        String label = "月";
        if (resultType == 1) {
            label = "月";
        } else if (resultType == 2) {
            label = "周";
        } else if (resultType == 3) {
            label = "日";
        } else if (resultType == 4) {
            label = "季";
        }
        return label;
    }

    /**
     * Shows loading, picks the API by chart type, and on both success and failure ends with
     * hideLoading. Chart type 1 sends year, result type, plan type and departments; any other type
     * sends only departments and the GMT time computed from the year.
     */
    public void loadData() {
        view.showLoading();
        // Falls back to the application context when the view is not a Context, so the request and
        // toast still get a valid context.
        Context context = view instanceof Context ? (Context) view : AppHelper.application;
        final Context toastContext = context;
        long time = TimeUtils.parseDateTime(this.model.getYear(), TimeZone.getTimeZone("GMT"));
        if (this.model.getChartType() == 1) {
            CrmStatisticsApi.loadContractAmountCurve(context, this.model.getYear(), this.model.getResultType(), this.model.getPlanType(), this.model.getDepartmentIds(), new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    List<ContractStatisticModel1> statisticItems = (List<ContractStatisticModel1>) results[0];
                    model.setItems(statisticItems);
                    BarData barData = model.createBarData();
                    // The axis maximum is set before the data is shown, so the chart draws with
                    // the new scale.
                    float axisMaxValue = computeAxisMax(model.getMaxAmount());
                    chart.getAxisLeft().setAxisMaxValue(axisMaxValue);
                    view.showChartData(barData);
                    if (model.getItems().size() > 0) {
                        if (model.getResultType() == 1) {
                            // The month value is passed unadjusted, while week, day of year and
                            // quarter are shifted down by one to give an index; any result type
                            // other than 1 to 4 leaves the indicator untouched.
                            view.initIndicator(DateUtils.getMonth(model.getSelectedTime()));
                        } else if (model.getResultType() == 2) {
                            view.initIndicator(DateUtils.getWeekOfYear(model.getSelectedTime()) - 1);
                        } else if (model.getResultType() == 3) {
                            view.initIndicator(DateUtils.getDayOfYear(model.getSelectedTime()) - 1);
                        } else if (model.getResultType() == 4) {
                            view.initIndicator(DateUtils.getQuarter(model.getSelectedTime()) - 1);
                        }
                    } else {
                        // An empty list still has its bar data shown first, then the empty chart
                        // state.
                        view.showEmptyChart();
                    }
                    view.hideLoading();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(toastContext, "", Toast.LENGTH_SHORT).show();
                    view.hideLoading();
                }
            });
        } else {
            // Unlike the amount branch, this request ignores result type and plan type, although
            // the indicator below still uses result type.
            ContractApi.getSubTermAmountCurve(context, this.model.getDepartmentIds(), time, new ContractApi.ContractCallback() {
                @Override
                public void onSuccess(Object response) {
                    List<ContractStatisticModel2> statisticItems = (List<ContractStatisticModel2>) response;
                    model.setItems(statisticItems);
                    BarData barData = model.createBarData();
                    float axisMaxValue = computeAxisMax(model.getMaxAmount());
                    chart.getAxisLeft().setAxisMaxValue(axisMaxValue);
                    view.showChartData(barData);
                    if (model.getItems().size() > 0) {
                        if (model.getResultType() == 1) {
                            view.initIndicator(DateUtils.getMonth(model.getSelectedTime()));
                        } else if (model.getResultType() == 2) {
                            view.initIndicator(DateUtils.getWeekOfYear(model.getSelectedTime()) - 1);
                        } else if (model.getResultType() == 3) {
                            view.initIndicator(DateUtils.getDayOfYear(model.getSelectedTime()) - 1);
                        } else if (model.getResultType() == 4) {
                            view.initIndicator(DateUtils.getQuarter(model.getSelectedTime()) - 1);
                        }
                    } else {
                        view.showEmptyChart();
                    }
                    view.hideLoading();
                }

                @Override
                public void onFail(String response) {
                    AppHelper.showToast(response);
                    view.hideLoading();
                }
            });
        }
    }

    // Rounds the maximum up to two significant digits plus one, never below 6.
    private float computeAxisMax(float maxAmount) {
        float len = 1;
        float compute = maxAmount;
        // Each pass moves one digit behind the decimal point and multiplies len by ten, so len
        // ends as the smallest power of ten above maxAmount.
        while (compute >= 1) {
            compute = compute / 10;
            len = len * 10;
        }
        int b = (int) ((compute + 0.01) * 100);
        float result = len * b / 100f + 1;
        if (result < 6) {
            result = 6;
        }
        return result;
    }

    /**
     * Saves the ids joined by StringUtils.joinIds; restoreFromIntent splits the saved string on 、,
     * so the separator used by joinIds must match for the restore to work.
     */
    public void setSelectedDeps(List<Long> userIds) {
        this.model.setDepartmentIds(userIds);
        this.model.saveString(this.model.getChartType() == 1 ? "contractDepContacts" : "contractPlanDepContacts", StringUtils.joinIds(userIds));
        view.showSelectedDeps(ContactManager.getInstance().getContacts(userIds));
    }

    /**
     * The time goes into the store without being saved, while setYear saves and shows the year;
     * the reload then uses the new year.
     */
    public void onEvent(OnContractStaticsTimeChangedEvent event) {
        this.model.setSelectedTime(event.mTime);
        this.setYear(event.mYear);
        this.view.showSelectedTime(event.mTime);
        this.loadData();
    }

    /**
     * Replaces the department selection, persists it under the chart-type key, then reloads.
     */
    public void onEvent(OnContractScopeChangedEvent event) {
        this.setSelectedDeps(event.mContacts);
        this.loadData();
    }

    /**
     * Receivable record changes and contract updates only trigger a reload with the current
     * selection.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        this.loadData();
    }

    public void onEvent(OnUpdateEvent<ContractModel> event) {
        this.loadData();
    }
}
