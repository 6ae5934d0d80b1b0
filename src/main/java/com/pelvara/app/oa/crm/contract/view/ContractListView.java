/*
 * The screen side of the contract list, which its presenter calls to set up the view, show the
 * chosen period, the departments and the contracts, and drive the loading footer, the empty view
 * and short messages.
 */
package com.pelvara.app.oa.crm.contract.view;

import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contract list screen as ContractListPresenter drives it.
 */
public interface ContractListView {
    void initView();

    void initResultType(int year, long selectedTime, int resultType);

    void showTime(int year, long timeStamp);

    void showDepartments(ArrayList<Contact> departments);

    void showData(List<ContractModel> contracts);

    void setRefreshState(LoadingFooter.State state);

    void onLoadDataComplete();

    void showEmptyView();

    void hideEmptyView();

    void showToast(String message);
}
