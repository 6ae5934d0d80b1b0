/*
 * Shows a paged list of customers for the chosen contacts and a type string. It uses the same
 * CrmPlatformApi.getCustomerFeedStatistics request as the amount list, but a
 * CustomerInsightAdapter for the rows. buildIntent puts the title and type into the Intent and
 * stashes the contacts under this class; onCreate reads them back, registers with EventBus and
 * loads the first page. Each request asks for LIMIT rows from offset customers.size() and appends
 * them to the list the adapter reads. Refresh and OnMyCustomerChangedEvent clear the list and
 * start again, load-more continues from the current size, and onDestroy unregisters from EventBus.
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
import com.pelvara.app.oa.crm.adapter.CustomerInsightAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同列表的客户列表页，都是type区分
 */
public class PlatformCustomerInsightListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Page size; offsets step by 20 as customers grows.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private CustomerInsightAdapter adapter;
    /**
     * Shared with the adapter and only cleared or appended to; its size is the next offset.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Non-null after onCreate, because a missing stash is replaced by an empty list.
     */
    private List<Contact> contacts;
    private String type;
    /**
     * Starts false, so the first load shows the loading indicator; refresh and load-more set it to
     * true, and after that loadData skips showLoading.
     */
    private boolean isRefresh = false;

    /**
     * Contacts pass through the AppHelper stash instead of the Intent and are read back in
     * onCreate.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerInsightListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        AppHelper.stashByClass(PlatformCustomerInsightListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; onEvent below reloads when customers
        // change.
        EventBus.getDefault().register(this);
        type = getIntent().getStringExtra("type");
        contacts = (List<Contact>) AppHelper.takeByClass(PlatformCustomerInsightListActivity.class);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        initViews();
        initRecyclerView();
        // The first load calls loadData directly instead of reload; customers is still empty here,
        // so the offset is 0 either way.
        loadData();
    }

    private void initViews() {
        initActionBar();
        // The title is read straight from the Intent; this class keeps no title field.
        setTitle(getIntent().getStringExtra("title"));
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        mTvScope.setText(buildScopeText(contacts));
    }

    /**
     * Joins full names with '、' and removes the last separator, e.g. A and B give "A、B"; a null or
     * empty list gives the placeholder text.
     */
    private String buildScopeText(List<Contact> contacts) {
        String text;
        if (!CollectionUtils.isNotEmpty(contacts)) {
            text = "未选择部门或人员";
        } else {
            StringBuilder scopeText = new StringBuilder();
            for (Contact contact : contacts) {
                scopeText.append(contact.getFullName()).append('、');
            }
            scopeText.deleteCharAt(scopeText.length() - 1);
            text = scopeText.toString();
        }
        return text;
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the same customers list that loadData appends to, and it reports
        // clicks to onItemClick.
        adapter = new CustomerInsightAdapter(this, customers);
        adapter.setListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Clearing customers resets the next offset to 0, and the footer goes back to Normal.
     */
    private void reload() {
        customers.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadData();
    }


    private void loadData() {

        // Only a load that runs before any refresh or load-more shows the loading indicator; later
        // swipe and load-more requests show none.
        if (!isRefresh) {
            showLoading();
        }

        // For example, with 40 rows loaded this asks for 20 rows starting at 40.
        CrmPlatformApi.getCustomerFeedStatistics(this, contacts, type, customers.size(), LIMIT,
                new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object... data) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // This local page shadows the field, hence the use of
                        // PlatformCustomerInsightListActivity.this.customers below.
                        List<CustomerModel> customers = (List<CustomerModel>) data[0];

                        // A non-empty page is appended and leaves the footer Normal; an empty page
                        // after earlier rows sets TheEnd, e.g. 25 customers arrive as 20 and 5,
                        // and the third request at offset 25 returns nothing.
                        if (CollectionUtils.isNotEmpty(customers)) {
                            PlatformCustomerInsightListActivity.this.customers.addAll(customers);
                            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                        } else if (!CollectionUtils.isNotEmpty(customers) && !PlatformCustomerInsightListActivity.this.customers.isEmpty()) {
                            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        }
                        // The empty view depends on the whole list, not on the last page.
                        mEmptyView.setVisibility(PlatformCustomerInsightListActivity.this.customers.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(PlatformCustomerInsightListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // On failure the loaded rows stay and the footer goes back to Normal,
                        // while the amount list shows NetWorkError instead.
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    }
                });
    }


    @Override
    public void onRefresh() {
        isRefresh = true;
        reload();
    }

    @Override
    public void onLoad() {
        isRefresh = true;
        loadData();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into customers.
        CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
    }

    //客户有变化时刷新列表
    public void onEvent(OnMyCustomerChangedEvent event) {
        // Any customer change clears the list and reloads from offset 0, without setting
        // isRefresh.
        reload();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
