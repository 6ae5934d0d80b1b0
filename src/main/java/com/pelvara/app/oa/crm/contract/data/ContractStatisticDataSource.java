/*
 * Declares the state behind a contract statistics view: the department filter, year, selected time
 * and the result, chart and plan types. It also declares key-value save and get methods alongside
 * setPreferences, and the item list that is turned into bar chart data together with its maximum
 * amount.
 */
package com.pelvara.app.oa.crm.contract.data;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.BarData;

import java.util.List;

public interface ContractStatisticDataSource<T> {
    void setDepartmentIds(List<Long> departmentIds);

    List<Long> getDepartmentIds();

    void setYear(int year);

    int getYear();

    void setSelectedTime(long selectedTime);

    long getSelectedTime();

    void setResultType(int resultType);

    int getResultType();

    void setChartType(int type);

    int getChartType();

    void setPlanType(int planType);

    int getPlanType();

    void setPreferences(SharedPreferences preferences);

    void saveInt(String key, int value);

    void saveLong(String key, long value);

    void saveString(String key, String value);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    List<T> getItems();

    void setItems(List<T> newList);

    float getMaxAmount();

    BarData createBarData();
}
