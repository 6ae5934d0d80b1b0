/*
 * Shows a paged list of customers for the chosen contacts, where the type extra selects the title,
 * the adapter mode and the request filter. getIntent stashes the contacts under this class, and
 * onCreate copies them into its own list before the first refresh. Each call to
 * CrmPlatformApi.getRetentionFallCustomers asks for 20 rows from offset customers.size() and
 * appends them to the list shared with the adapter. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy; in between, a COMMENT list refreshes when an
 * OnCreateEvent of one of three comment types arrives.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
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
 * 掉保客户列表
 */
public class PlatformCustomerFallActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private FallCustomerAdapter adapter;
    private String type;
    /**
     * Passed to the adapter and only cleared or appended to; its size is the offset of the next
     * request.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Initialised here and filled from the stash in onCreate, so it stays non-null even when
     * nothing, or an empty list, was stashed.
     */
    private List<Contact> contacts = new ArrayList<>();

    /**
     * This static overload sits beside Activity.getIntent(); the no-argument getIntent() calls in
     * onCreate still return the launching Intent.
     */
    public static Intent getIntent(Context context, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerFallActivity.class);
        intent.putExtra("type", type);
        AppHelper.stashByClass(PlatformCustomerFallActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall_customer_list);
        ButterKnife.bind(this);
        // This registration is paired with the unregister call in onDestroy; onEvent below is the
        // handler.
        EventBus.getDefault().register(this);
        type = getIntent().getStringExtra("type");
        // Only a non-empty stashed list is copied; a null or empty one leaves contacts empty.
        List<Contact> temp = (List<Contact>) AppHelper.takeByClass(PlatformCustomerFallActivity.class);
        if (CollectionUtils.isNotEmpty(temp)) {
            contacts.addAll(temp);
        }

        initTitle();
        initRecyclerView();
        refresh();
    }

    private void initTitle() {
        initActionBar();
        // COMMENT and DEAL each get their own title; no title is set here for any other type.
        if (TextUtils.equals(type, "COMMENT")) {
            setTitle("未跟进掉保");
        } else if (TextUtils.equals(type, "DEAL")) {
            setTitle("未成交掉保");
        }
        initEmptyView();
    }

    private void initEmptyView() {
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // COMMENT lists use adapter mode 1, and every other type uses mode 0.
        int mode = TextUtils.equals(type, "COMMENT") ? 1 : 0;
        adapter = new FallCustomerAdapter(this, customers, mode);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into customers.
                CustomerDetailActivity.navToCustomerDetail(PlatformCustomerFallActivity.this, customers.get(position).getId());
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void refresh() {
        customers.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        // The spinner is turned on here, so the first load from onCreate shows it too; onSuccess
        // and onError turn it off.
        mSwipeRefreshView.setRefreshing(true);
        loadData();
    }


    private void loadData() {
        // The page size is fixed at 20, and the offset customers.size() is 0 right after refresh.
        CrmPlatformApi.getRetentionFallCustomers(this, contacts, type, customers.size(), 20, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... data) {
                mSwipeRefreshView.setRefreshing(false);
                // data[0] must be a non-null List of CustomerModel, because isEmpty is called on
                // it directly.
                List<CustomerModel> newCustomers = (List<CustomerModel>) data[0];
                if (!newCustomers.isEmpty()) {
                    customers.addAll(newCustomers);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier rows marks TheEnd; an empty first page leaves the
                // footer Normal and shows the empty view.
                if (newCustomers.isEmpty() && !customers.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // Visibility depends on the whole list, so an empty load-more page keeps the
                // loaded rows on screen.
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errorMsg) {
                mSwipeRefreshView.setRefreshing(false);
                // On failure the loaded rows stay and the footer returns to Normal; the error is
                // reported only by the toast.
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                Toast.makeText(PlatformCustomerFallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoad() {
        // Load-more continues from the current list size without clearing.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    //未跟进列表收到相关创建事件时，重新刷新列表
    public void onEvent(OnCreateEvent event) {
        // Only COMMENT lists react, and only to the three comment event types; DEAL lists ignore
        // every OnCreateEvent.
        if (TextUtils.equals(type, "COMMENT") && (event.type == EventType.CONTRACT_COMMENT || event.type == EventType.CUSTOMER_COMMENT || event.type == EventType.OPPORTUNITY_COMMENT)) {
            refresh();
        }
    }

}
