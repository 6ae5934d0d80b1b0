/*
 * Lists customers not followed up within a number of days for a set of contacts, loading pages of
 * 20 with pull-to-refresh and load-more. getIntent puts the days in the extras and stores the
 * contacts with AppHelper under this class; initRecyclerView reads them back. customerList is
 * shared with the adapter, and its size is the offset of the next page, so a refresh clears it
 * first. The EventBus registration from onCreate to onDestroy lets comment-created events reload
 * the list.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnFollowCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * The contacts are not put in the intent; they are stored with AppHelper under this class and
     * read back in initRecyclerView.
     */
    public static Intent getIntent(Context context, int days, List<Contact> employeeList) {
        Intent intent = new Intent(context, UnFollowCustomerListActivity.class);
        intent.putExtra("days", days);
        AppHelper.stashByClass(UnFollowCustomerListActivity.class, employeeList);
        return intent;
    }

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    /**
     * This same list instance is given to the adapter, so addAll and clear change what it shows;
     * its size is the paging offset.
     */
    private List<UnfollowedCustomerModel> customerList = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    private UnFollowedCustomerAdapter adapter;

    private View emptyView;
    private int days;
    // set by pull-to-refresh and load-more so the loading dialog is not shown
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollow_customer_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initToolbar();
        initRecyclerView();
        refreshData();
    }

    protected void initToolbar() {
        setupToolbar();
        setTitle("待跟进客户");
        // Runs before any data arrives, so with an empty list the empty view starts visible.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The empty view is looked up and filled in only once, then only its visibility changes.
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
            emptyImage.setImageResource(R.drawable.crm_empty_customer);
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            emptyTitle.setText("暂无客户");
            TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyHint.setVisibility(View.GONE);
        }
        if(customerList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        List contacts = (List) AppHelper.takeByClass(UnFollowCustomerListActivity.class);
        // Defaults to 7 days when the extra is absent.
        days = getIntent().getIntExtra("days", 7);
        // Null when nothing was stored, in which case contacts stays an empty list.
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        adapter = new UnFollowedCustomerAdapter(this, customerList);
        adapter.setListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void refreshData() {
        // Clearing first makes the next request start at offset 0.
        customerList.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadPage();
    }

    private void loadPage() {
        if(!loadingMore) {
            showLoading();
        }
        // Offset is the current count and the page size is 20, e.g. after two full pages the
        // request starts at 40.
        CrmPlatformApi.getUnfollowedCustomers(this, contacts, days, customerList.size(), 20, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                List<UnfollowedCustomerModel> result = (List<UnfollowedCustomerModel>)objects[0];
                // A non-empty page keeps the footer Normal; an empty page after earlier data marks
                // TheEnd; an empty first page leaves the footer and lets updateEmptyView show the
                // empty view.
                if(!result.isEmpty()) {
                    customerList.addAll(result);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                if(result.isEmpty() && !customerList.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                updateEmptyView();
                mSwipeRefreshView.setRefreshing(false);
                // Reset so the next load not started by a gesture shows the loading dialog again.
                loadingMore = false;
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(UnFollowCustomerListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                loadingMore = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        UnfollowedCustomerModel model = customerList.get(position);
        CustomerModel customerModel = new CustomerModel();
        customerModel.setId(model.id);
        customerModel.setName(model.name);
        // Opens the detail screen with only the clicked row's id.
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    @Override
    public void onRefresh() {
        // Set before reloading so loadPage skips the dialog while the swipe spinner shows
        // progress.
        loadingMore = true;
        refreshData();
    }

    @Override
    public void onLoad() {
        loadingMore = true;
        loadPage();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only these three comment types trigger a full reload; loadingMore is false here, so the
        // dialog is shown.
        if(event.type == EventType.CONTRACT_COMMENT || event.type == EventType.CUSTOMER_COMMENT || event.type == EventType.OPPORTUNITY_COMMENT) {
            refreshData();
        }
    }
}
