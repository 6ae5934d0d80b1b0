/*
 * Holds the contract statistics filter state in memory, writes chosen settings to
 * SharedPreferences, and turns the loaded items into one stacked bar data set for MPAndroidChart.
 * Items live in a single list object that never changes: setItems copies into it and getItems
 * hands it out, so callers add to and clear it directly. createBarData reads chartType to decide
 * how to cast each item and how to label and colour the stacks. It is the only place maxAmount is
 * computed, so getMaxAmount reflects the last chart built.
 */
package com.pelvara.app.oa.crm.contract.data;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelvara.app.oa.crm.model.ContractStatisticModel1;
import com.pelvara.app.oa.crm.model.ContractStatisticModel2;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractStatisticStore implements ContractStatisticDataSource<Object> {
    /**
     * Typed as Object so the store can hold either monthly model type; createBarData casts each
     * item according to chartType.
     */
    private List<Object> items = new ArrayList<>();
    private List<Long> departmentIds = new ArrayList<>();

    private int year;
    private int month;
    private long selectedTime;

    private int resultType;
    private int planType;
    private int chartType;
    private float maxAmount;
    /**
     * Lowest bar value from the last createBarData; it restarts at zero, so only negative values
     * lower it.
     */
    private float minAmount;

    /**
     * Null until setPreferences is called; while null, the save methods only update memory and the
     * get methods return their defaults.
     */
    private SharedPreferences preferences;

    @Override
    public void setItems(List<Object> newList) {
        items.clear();
        items.addAll(newList);
    }

    @Override
    public List<Object> getItems() {
        return items;
    }

    @Override
    public float getMaxAmount() {
        return maxAmount;
    }

    @Override
    public BarData createBarData() {
        // Each item yields one month-formatted x label and one two-part stacked entry: the paid
        // part first, then the remainder, so the stack total equals the contract total or the
        // receivable. Example: paid 300, total 1000 gives {300, 700}, a bar of height 1000.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();

        // Both extremes restart at zero on every build, so an empty item list leaves maxAmount at
        // 0.
        minAmount = 0.0f;
        maxAmount = 0.0f;
        for (int index = 0, size = items.size(); index < size; index++) {
            float[] val = new float[2];
            if (chartType == 1) { //实收
                ContractStatisticModel1 entry = (ContractStatisticModel1) items.get(index);
                xVals.add(DateUtils.formatTime(entry.date, "M月"));
                val[0] = (float) entry.paidAmount;
                val[1] = (float) (entry.totalAmount - val[0]);
            } else if (chartType == 2) { //计划
                ContractStatisticModel2 entry = (ContractStatisticModel2) items.get(index);
                xVals.add(DateUtils.formatTime(entry.date, "M月"));
                val[0] = (float) entry.paidAmount;
                val[1] = (float) (entry.receivable - val[0]);
            }
            // The larger of the paid part and the stack total is the candidate; with paid 1200 and
            // total 1000, val is {1200, -200} and 1200 is compared.
            if (Math.max(val[0], val[0] + val[1]) > maxAmount) {
                maxAmount = Math.max(val[0], val[0] + val[1]);
            }
            if (Math.min(val[0], val[0] + val[1]) < minAmount) {
                minAmount = Math.min(val[0], val[0] + val[1]);
            }
            // The item's list position is used as its x index.
            BarEntry entry = new BarEntry(val, index);
            yVals.add(entry);
        }
        BarDataSet set1 = new BarDataSet(yVals, "");
        String[] stackLabels;
        int[] colors;
        if (chartType == 1) { //实收
            stackLabels = new String[]{"合同回款金额", "合同金额"};
            set1.setHighLightColor(Color.parseColor("#89CFFF"));
            colors = new int[]{Color.parseColor("#72AFD9"), Color.parseColor("#E3EFF8")};
        } else {
            stackLabels = new String[]{"合同回款记录", "合同回款计划"};
            set1.setHighLightColor(Color.parseColor("#FFB487"));
            colors = new int[]{Color.parseColor("#FF855A"), Color.parseColor("#FFE7DE")};
        }
        // Labels and colours are in stack order, paid part first, matching val[0] and val[1].
        set1.setStackLabels(stackLabels);
        set1.setDrawValues(false);
        // Alpha 255 draws the highlight colour fully opaque on the selected bar.
        set1.setHighLightAlpha(255);
        set1.setColors(colors);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        return new BarData(xVals, dataSets);
    }

    @Override
    public void setDepartmentIds(List<Long> departmentIds) {
        // A null list is ignored and the previous ids are kept; otherwise the given list is stored
        // as is, not copied.
        if (departmentIds != null) this.departmentIds = departmentIds;
    }

    @Override
    public List<Long> getDepartmentIds() {
        return departmentIds;
    }

    @Override
    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    @Override
    public long getSelectedTime() {
        return selectedTime;
    }

    @Override
    public void setResultType(int type) {
        resultType = type;
    }

    @Override
    public int getResultType() {
        return resultType;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public void setChartType(int type) {
        chartType = type;
    }

    @Override
    public int getChartType() {
        return chartType;
    }

    @Override
    public void setPlanType(int planType) {
        this.planType = planType;
    }

    @Override
    public int getPlanType() {
        return planType;
    }

    @Override
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void saveInt(String key, int value) {
        // Known keys also update the matching in-memory field: both year keys set year, both month
        // keys set month, and both result type keys set resultType. Any other key is only
        // persisted.
        switch (key) {
            case "contract_year":
            case "contract_plan_year":
                setYear(value);
                break;
            case "contract_month":
            case "contract_plan_month":
                setMonth(value);
                break;
            case "contract_result_type":
                setResultType(value);
                break;
            case "contract_plan_result_type":
                setResultType(value);
                break;
        }
        // 保存到SharedPreferences
        if (preferences != null) preferences.edit().putInt(key, value).apply();
    }

    /**
     * Unlike saveInt, this only persists; no field changes, so selectedTime must be set through
     * its own setter.
     */
    @Override
    public void saveLong(String key, long value) {
        // 保存到SharedPreferences
        if (preferences != null) preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void saveString(String key, String value) {
        // 保存到SharedPreferences
        if (preferences != null) preferences.edit().putString(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }
}
