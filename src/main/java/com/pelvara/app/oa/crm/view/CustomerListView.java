package com.pelvara.app.oa.crm.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer rows of a list screen: owns the loaded customers and shows them in the given
 * RecyclerView through a CrmCustomerAdapter (wrapped so the refresh view can add its footer).
 * The sort field decides which time each row shows.
 */
public class CustomerListView {
    private final List<CustomerModel> customers = new ArrayList<>();
    private final CrmCustomerAdapter adapter;

    public CustomerListView(Activity activity, RecyclerView recyclerView, String sortField) {
        adapter = new CrmCustomerAdapter(customers, activity, sortField);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        adapter.setOnItemLongClickListener(listener);
    }

    /**
     * The live list; callers index it by adapter position.
     */
    public List<CustomerModel> getCustomers() {
        return customers;
    }

    public boolean isEmpty() {
        return customers.isEmpty();
    }

    public void setCustomers(List<CustomerModel> list) {
        customers.clear();
        if (list != null) {
            customers.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void addCustomers(List<CustomerModel> list) {
        if (list != null && !list.isEmpty()) {
            customers.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void clear() {
        customers.clear();
        adapter.notifyDataSetChanged();
    }

    public void setSort(String sortField) {
        adapter.setSortField(sortField);
        adapter.notifyDataSetChanged();
    }

    /**
     * Whether each row shows the customer's deal index (score).
     */
    public void showDealIndex(boolean show) {
        adapter.setShowScore(show);
        adapter.notifyDataSetChanged();
    }
}
