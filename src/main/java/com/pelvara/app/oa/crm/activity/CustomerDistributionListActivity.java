/*
 * Shows, page by page, the customers whose ids and point of interest were handed over through
 * getIntent. Pages come from CustomerApi.fetchRegionFeed and are appended to one list that backs
 * the adapter and is given to CustomerManager after every successful page. EventBus events patch
 * that list or reload it. A generation counter ties each request to the list it was started for,
 * so replies that arrive after a reload has cleared the list are dropped. getIntent must run
 * before the activity starts, since onCreate reads the stashed ids and POI back out of AppHelper.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerDistributionListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    private CrmCustomerAdapter adapter;
    /**
     * Backs the adapter directly, and its size is the offset for the next page, so it may only
     * grow by appended pages or be emptied before a fresh fetch.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private View emptyView;

    /**
     * Filled once in setupList and sent unchanged with every page request.
     */
    private List<Long> customerIds = new ArrayList<>();
    private PoiData poiData;
    /**
     * True while a pull-to-refresh or footer load is running, so loadCustomers skips its own
     * loading dialog; both callbacks reset it.
     */
    private boolean refreshing = false;
    /**
     * Bumped by reload. Each request captures the value when it starts, and its result is ignored
     * if the counter has moved, e.g. a page requested at 3 that returns after a refresh has set
     * the counter to 4.
     */
    private int loadGeneration = 0;

    /**
     * Stores the ids and then the POI in AppHelper under this class as key; setupList takes them
     * back in that same order, ids first.
     */
    public static Intent getIntent(Context context, @NonNull PoiData data, List<Long> customerIds, String title) {
        Intent intent = new Intent(context, CustomerDistributionListActivity.class);
        intent.putExtra("title", title);
        // The id list and the POI are handed over through a class-keyed holder, not the intent
        AppHelper.stashByClass(CustomerDistributionListActivity.class, customerIds);
        AppHelper.stashByClass(CustomerDistributionListActivity.class, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_distribution_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        // setupList must run before the null check because it is what reads poiData; without a POI
        // the screen closes and no request is sent.
        setupList();
        if (poiData == null) {
            finish();
        } else {
            loadCustomers();
        }
    }

    private void initView() {
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));
        updateEmptyView();
    }

    /**
     * Looks up and styles the empty view on the first call only, then shows it exactly when
     * customers is empty; it is called at start and after each page result.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer_distribution);
            ((TextView)emptyView.findViewById(R.id.tv_empty_title)).setText("还没有客户分布数据哦~");
            ((TextView)emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        if (customers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        // Read in the same order getIntent stored them: the id list, then the POI.
        List<Long> ids = (List<Long>)AppHelper.takeByClass(CustomerDistributionListActivity.class);
        ListUtils.addAllSafely(customerIds, ids);

        poiData = (PoiData)AppHelper.takeByClass(CustomerDistributionListActivity.class);

        adapter = new CrmCustomerAdapter(customers, this, "name");
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Starts over from offset zero: the list is emptied and the footer reset before fetching, and
     * the counter bump voids any reply still in flight.
     */
    private void reload() {
        loadGeneration++;
        customers.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadCustomers();
    }

    private void loadCustomers() {
        if (!refreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        // The offset is the current list size and the page size is 20, so a list of 40 asks for
        // items 40 to 59.
        CustomerApi.fetchRegionFeed(this, customerIds, poiData, customers.size(), 20, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... data) {
                // Stale reply from before a reload; appending it would mix old pages into the new
                // list.
                if (generation != loadGeneration) {
                    return;
                }
                List<CustomerModel> delta = (List<CustomerModel>) data[0];
                if (!delta.isEmpty()) {
                    CustomerManager.getInstance().clearLoading();
                    customers.addAll(delta);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier pages means there is no more data; with an empty
                // list the empty view is shown instead and the footer is left as it is.
                if (delta.isEmpty() && !customers.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // CustomerManager gets the same list instance the adapter displays, after every
                // successful page.
                CustomerManager.getInstance().setCustomers(customers);
                updateEmptyView();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                refreshing = false;
            }

            // Leaves the list as it is, only resets the spinner, footer and refreshing flag, and
            // shows the error text as a toast.
            @Override
            public void onError(String error) {
                dismissLoading();
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(CustomerDistributionListActivity.this, error, Toast.LENGTH_SHORT).show();
                refreshing = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        reload();
    }

    /**
     * Footer load: fetches the next page at the current offset without clearing anything.
     */
    @Override
    public void onLoad() {
        refreshing = true;
        loadCustomers();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is an index into customers, the list last given to
        // CustomerManager.setCustomers.
        startActivity(CustomerDetailListActivity.buildIntent(this, position, 0));
    }

    /**
     * A non-null model replaces the entry with the same id in place. It first copies over that
     * entry's operations and owner info. Only the first match is replaced, and an id not in the
     * list is ignored. A null model triggers a full reload.
     */
    public void onEvent(final OnMyCustomerChangedEvent event) {
        if (event.customerModel != null) {
            int size = customers.size();
            for (int i = 0; i < size; i++) {
                if (event.customerModel.getId() == customers.get(i).getId()) {
                    event.customerModel.setOperations(customers.get(i).getOperations());
                    event.customerModel.setOwnerInfo(customers.get(i).getOwnerInfo());
                    customers.set(i, event.customerModel);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    return;
                }
            }
        } else {
            customers.clear();
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            reload();
        }
    }

    public void onEvent(OnPreLoadCustomerEvent event) {
        // Loads the next page at the current offset, as a footer load does, but without setting
        // refreshing, so the loading dialog is shown.
        loadCustomers();
    }

    public void onEvent(OnOwnerChangedEvent event) {
        reload();
    }

    @Override
    protected void onDestroy() {
        // Ends the EventBus subscription made in onCreate, so events stop reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
