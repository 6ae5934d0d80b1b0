/*
 * Shows one customer's approval records of a single kind, either deal records or contract refunds
 * as chosen by the "type" extra, in a paged list with pull-to-refresh and load-more. onCreate
 * reads the extras through initViews and then calls refresh, which empties the list and asks
 * ApprovalApi for the first page. Each later page is requested with the current list size as its
 * offset, and onApprovalsLoaded appends it, updates the footer state and empty view, and replaces
 * the permission list that decides whether the add button shows. EventBus events about created or
 * handled approvals trigger a full refresh, so the activity registers in onCreate and unregisters
 * in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ApprovalApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * crm客户审批记录
 */
public class CustomerApprovalListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Rows shown by the adapter, which was built with this same list, so it is only changed in
     * place (clear and addAll) and its size is the offset for the next page.
     */
    private List<CrmApproval> approvals = new ArrayList<>();
    CrmApprovalAdapter adapter;
    /**
     * Permission codes from the latest successful load; "APPROVAL_CREATE" both shows the add
     * button and lets its click open the create screen. It is empty until a load succeeds.
     */
    private List<String> permissions = new ArrayList<>();

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;
    @BindView(R.id.empty_view)
    View emptyView;

    private CustomerModel customer;
    /**
     * "DEAL" or "REFUND" selects the title, empty texts, feed and no-permission toast; for any
     * other value no title is set and loadApprovals sends no request.
     */
    private String type;

    /**
     * Set by refresh(); while true, the loaders skip showLoading and onApprovalsLoaded skips
     * dismissLoading, leaving the swipe indicator as the only progress sign.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_approval);
        ButterKnife.bind(this);
        // The onEvent methods below only receive events while registered, so this pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initToolbar();
        // initViews must run before refresh, because it reads the customer and type that every
        // load needs.
        initViews();
        refresh();
    }

    /**
     * Stores the customer as a Serializable and the type as a string under the keys initViews
     * reads back; both sides must use the same keys.
     */
    public static Intent buildIntent(Context context, CustomerModel customer, String type) {
        Intent intent = new Intent(context, CustomerApprovalListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        return intent;
    }

    private void initViews() {
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        type = getIntent().getStringExtra("type");

        if (TextUtils.equals(type, "DEAL")) {
            setTitle("成交记录");
        } else if (TextUtils.equals(type, "REFUND")) {
            setTitle("合同退款");
        }

        adapter = new CrmApprovalAdapter(this, approvals);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list adapter is wrapped in a header/footer adapter; later changes are still
        // signalled on the inner adapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        // 下拉刷新监听
        mRefreshView.setOnRefreshListener(this);
        // 加载更多监听
        mRefreshView.setOnLoadListener(this);

        mFloatBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Before the first load finishes, permissions is empty, so a tap then shows the
                // no-permission toast for the current type.
                if (permissions.contains("APPROVAL_CREATE")) {
                    startActivity(CreateCrmApprovalActivity.buildIntent(CustomerApprovalListActivity.this, customer, type));
                } else if (TextUtils.equals(type, "DEAL")) {
                    Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_crm_approval, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(type, "REFUND")) {
                    Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_contract_refund, Toast.LENGTH_SHORT).show();
                }
            }
        });

        initEmptyView();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer_approval);
        TextView tv_empty_title = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        TextView tv_empty_hint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);

        if (TextUtils.equals(type, "DEAL")) {
            tv_empty_title.setText("暂无成交记录");
            tv_empty_hint.setText("这里还没有成交记录哦~");
        } else if (TextUtils.equals(type, "REFUND")) {
            tv_empty_title.setText("暂无合同退款");
            tv_empty_hint.setText("这里还没有合同退款哦~");
        }
    }

    private void loadApprovals() {
        if (TextUtils.equals(type, "DEAL")) {
            loadDealApprovals();
        } else if (TextUtils.equals(type, "REFUND")) {
            loadRefundApprovals();
        }
    }

    /**
     * 加载成交记录
     */
    private void loadDealApprovals() {
        if (!refreshing) {
            showLoading();
        }
        // Asks for 20 rows starting at the current list size, e.g. after one full page the offset
        // is 20; results[0] holds the page and results[1] the permission codes.
        ApprovalApi.loadApprovalFeed(this, customer.getId(), approvals.size(), 20, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                List<CrmApproval> approvals = (List<CrmApproval>) results[0];
                List<String> permissions = (List<String>) results[1];
                onApprovalsLoaded(approvals, permissions);
            }

            @Override
            public void onError(String error) {
                // On failure the dialog is dismissed whether or not a refresh is running, and the
                // footer and swipe indicator are reset so another pull or load can retry; rows
                // already shown stay.
                dismissLoading();
                mRefreshView.setState(LoadingFooter.State.Normal);
                mRefreshView.setRefreshing(false);
                Toast.makeText(CustomerApprovalListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载合同退款
     */
    private void loadRefundApprovals() {
        if (!refreshing) {
            showLoading();
        }
        // Same offset, page size and result layout as loadDealApprovals, but through the refund
        // feed.
        ApprovalApi.loadRefundFeed(this, customer.getId(), approvals.size(), 20, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                List<CrmApproval> approvals = (List<CrmApproval>) results[0];
                List<String> permissions = (List<String>) results[1];
                onApprovalsLoaded(approvals, permissions);
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                mRefreshView.setState(LoadingFooter.State.Normal);
                mRefreshView.setRefreshing(false);
                Toast.makeText(CustomerApprovalListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared success path for both feeds; the parameters shadow the fields of the same names, so
     * the fields are reached through this.
     */
    private void onApprovalsLoaded(List<CrmApproval> approvals, List<String> permissions) {
        if (!refreshing) {
            dismissLoading();
        }
        // A non-empty page is appended and keeps load-more open; an empty page after earlier rows,
        // e.g. 45 rows loaded and the next request returns none, sets TheEnd; an empty first page
        // leaves the footer unchanged and the empty view appears.
        if (!approvals.isEmpty()) {
            this.approvals.addAll(approvals);
            mRefreshView.setState(LoadingFooter.State.Normal);
        } else if (approvals.isEmpty() && !this.approvals.isEmpty()) {
            mRefreshView.setState(LoadingFooter.State.TheEnd);
        }
        adapter.notifyDataSetChanged();
        // Permissions are replaced rather than merged, so the button follows the latest answer
        // from the server.
        this.permissions.clear();
        this.permissions.addAll(permissions);
        mFloatBtn.setVisibility(this.permissions.contains("APPROVAL_CREATE") ? View.VISIBLE : View.GONE);
        mRefreshView.setRefreshing(false);
        emptyView.setVisibility(this.approvals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Clearing first makes approvals.size() zero, so the first page is requested from offset
        // 0; the footer is reset in case an earlier load had set TheEnd.
        refreshing = true;
        approvals.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        loadApprovals();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        refresh();
    }

    // 加载更多
    @Override
    public void onLoad() {
        // Continues from the current list size without clearing anything.
        loadApprovals();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into approvals, and the detail screen receives
        // that record's id.
        startActivity(CrmApprovalDetailActivity.buildIntent(this, approvals.get(position).id));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent onCreateEvent) {
        // Only creations of approvals or contract refunds reload this list; other creation events
        // are ignored.
        if (onCreateEvent.type == EventType.CRM_APPROVAL || onCreateEvent.type == EventType.CONTRACT_REFUND) {
            refresh();
        }
    }

    public void onEvent(DealCrmApprovalEvent onDealEvent) {
        // Every handled-approval event reloads the list from the first page.
        refresh();
    }
}
