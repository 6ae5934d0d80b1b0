/*
 * Declares what a presenter calls on the contract statistics screen: showing and hiding loading,
 * drawing the bar chart or an empty chart, placing the indicator at an index, and echoing each
 * chosen filter back (statistic item, departments, year, time, result type, scope type).
 */
package com.pelvara.app.oa.crm.contract.view;

import com.github.mikephil.charting.data.BarData;
import com.pelvara.app.oa.crm.model.ContractStatisticModel1;
import com.pelvara.app.oa.crm.model.ContractStatisticModel2;
import com.lanritor.contact.Contact;

import java.util.ArrayList;

/**
 * The contract statistics screen (amount chart and its filters) as ContractStatisticPresenter
 * drives it.
 */
public interface ContractStatisticView {
    void initView();

    void showLoading();

    void hideLoading();

    void showChartData(BarData barData);

    void showEmptyChart();

    void initIndicator(int index);

    /**
     * Overloaded for the two statistic model types; the argument's static type picks the one that
     * runs.
     */
    void showSelectedItem(ContractStatisticModel1 item);

    void showSelectedItem(ContractStatisticModel2 item);

    void showSelectedDeps(ArrayList<Contact> departments);

    void showSelectedYear(int year);

    void showSelectedTime(long time);

    void showSelectedResultType(int resultType);

    void showSelectedScopeType(int scopeType);
}
