/*
 * Shows a paged list of approvals with the processing status for one type, loaded through
 * ApprovalApi into a list the adapter shares, with pull-to-refresh and load-more. onCreateView
 * binds the views, registers on EventBus, reads the "type" argument and loads the first page.
 * Later pages are appended, using the list size as the offset. A refresh, a type change, a
 * DealCrmApprovalEvent or an OnCreateEvent of a matching type clears the list and reloads from
 * zero. The loading flag suppresses the blocking dialog while the swipe view shows its own
 * indicator.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ApprovalApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PendingApprovalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Filter sent with each request; comes from the "type" argument or from setType.
     */
    private String type;
    /**
     * Its size is the offset of the next page, so every clear restarts paging at zero.
     */
    private List<CrmApproval> approvals = new ArrayList<>();
    private CrmApprovalAdapter adapter;
    /**
     * Rows per request, shared by all instances because it is static.
     */
    private static int pageSize = 20;
    /**
     * Marks a swipe-driven refresh or load-more; reset to false in both callbacks.
     */
    private boolean loading = false;

    @BindView(R.id.recyclerview_pending_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view)
    View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        View view = inflater.inflate(R.layout.fragment_pending_approval, null);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // Throws unless the arguments exist and hold a String under "type".
        type = (String) getArguments().get("type");
        initView();
        setEmptyView();
        loadData();
        return view;
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CrmApprovalAdapter(getActivity(), approvals);
        adapter.setShowPendingState(false);
        // The RecyclerView gets the wrapping adapter, while the item click listener is set on the
        // inner one.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setType(String type) {
        // TextUtils.equals counts two nulls as equal, so an unchanged type causes no reload.
        if (!TextUtils.equals(type, this.type)) {
            this.type = type;
            reload();
        }
    }

    private void reload() {
        // Clearing the list resets the offset to 0 and removes rows from the previous type.
        approvals.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        loadData();
    }

    private void loadData() {
        // The dialog needs an attached fragment because getActivity() is cast to RootActivity, and
        // it is skipped when a swipe indicator is already active.
        if (!loading && isAdded()) {
            ((RootActivity) getActivity()).showLoading();
        }
        // The offset equals the rows held. For example, 20 rows held means the next request covers
        // rows 20 to 39.
        ApprovalApi.listApprovals(getActivity(), type, ApprovalApi.processingStatus, approvals.size(), pageSize, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                List<CrmApproval> receiveApprovals = (List<CrmApproval>) result[0];
                // Rows are appended and the footer returns to Normal, allowing another load.
                if (!receiveApprovals.isEmpty()) {
                    approvals.addAll(receiveApprovals);
                    mRefreshView.setState(LoadingFooter.State.Normal);
                } else {
                    // An empty reply after earlier pages sets TheEnd. An empty first reply leaves
                    // the footer unchanged and shows the empty view.
                    if (!approvals.isEmpty() && receiveApprovals.isEmpty()) {
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                }
                // Visible only when nothing at all has been loaded.
                emptyView.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);
                // getActivity() may be null once detached, so dismissal is limited to the attached
                // state.
                if (isAdded()) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(String result) {
                // Keeps the rows already loaded and resets the footer so paging can be tried
                // again.
                mRefreshView.setRefreshing(false);
                mRefreshView.setState(LoadingFooter.State.Normal);
                if (isAdded()) {
                    ((RootActivity) getActivity()).dismissLoading();
                    // The Toast uses getActivity() as its context, which is why it sits inside the
                    // isAdded check.
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                }
                loading = false;
            }
        });
    }

    private void setEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_approval);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无成交记录");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有成交记录哦~");
    }

    @Override
    public void onItemClick(View v, int position) {
        // A detached fragment has no activity, and the click is then ignored.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, approvals.get(position).id));
        }
    }

    @Override
    public void onRefresh() {
        // Set before reload so the blocking dialog is not shown on top of the refresh spinner.
        loading = true;
        reload();
    }

    @Override
    public void onLoad() {
        // Loads the next page at offset approvals.size() without the blocking dialog.
        loading = true;
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so a destroyed view no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus invokes this for every DealCrmApprovalEvent and the list restarts from offset zero.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        reload();
    }

    public void onEvent(OnCreateEvent event) {
        // Only creations of CRM_APPROVAL or CONTRACT_REFUND items reload the list; other event
        // types are ignored.
        if (event.type == EventType.CRM_APPROVAL || event.type == EventType.CONTRACT_REFUND) {
            reload();
        }
    }
}
