/*
 * Shows a paged list of approvals with the completed status for one type, loaded through
 * ApprovalApi into a list that the adapter shares, with pull-to-refresh and load-more.
 * onCreateView binds the views, registers on EventBus, reads the "type" argument and then loads
 * the first page. Each later load appends to the same list and uses the list's current size as the
 * offset. A refresh, a type change or a DealCrmApprovalEvent clears the list and starts again from
 * offset zero. The loading flag tells loadData that the swipe view's own indicator is already
 * showing, so the blocking dialog is skipped.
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
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FinishApprovalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Filter passed to ApprovalApi; first read from the "type" argument, later replaced through
     * setType.
     */
    private String type;
    /**
     * Shared by the adapter and the paging logic: its size is the offset of the next request, so
     * clearing it restarts paging.
     */
    private List<CrmApproval> approvals = new ArrayList<>();
    private CrmApprovalAdapter adapter;
    /**
     * Rows requested per page; static, so every instance uses the same value.
     */
    private static int pageSize = 20;
    /**
     * True while a swipe refresh or load-more is in flight; set by onRefresh and onLoad and
     * cleared in both result callbacks.
     */
    private boolean loading = false;

    @BindView(R.id.recyclerview_finish_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view)
    View emptyView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_finish_approval, null);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // Arguments must exist and hold a String under "type", or this cast or lookup throws.
        type = (String) getArguments().get("type");
        initView();
        setEmptyView();
        loadData();
        return view;
    }

    private void initView() {
        adapter = new CrmApprovalAdapter(getActivity(), approvals);
        adapter.setShowPendingState(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The inner adapter is wrapped in HeaderAndFooterRecyclerViewAdapter for the RecyclerView,
        // while item clicks are still registered on the inner adapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setType(String type) {
        // TextUtils.equals treats two nulls as equal, so setting the same type, null included,
        // does not reload.
        if (!TextUtils.equals(type, this.type)) {
            this.type = type;
            reload();
        }
    }

    private void reload() {
        // Clearing first makes the next request start at offset 0 and drops rows that belong to
        // the previous type.
        approvals.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        loadData();
    }

    private void loadData() {
        // The dialog is skipped while a refresh or load-more already shows an indicator, and when
        // the fragment is detached, because getActivity() is cast to RootActivity.
        if (!loading && isAdded()) {
            ((RootActivity) getActivity()).showLoading();
        }
        // The offset is the number of rows already held. For example, after two full pages of 20
        // the request asks for 20 rows starting at 40.
        ApprovalApi.listApprovals(getActivity(), type, ApprovalApi.completedStatus, approvals.size(), pageSize, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                List<CrmApproval> receiveApprovals = (List<CrmApproval>) result[0];
                // A non-empty page is appended and the footer is reset to Normal so the next page
                // can be requested.
                if (!receiveApprovals.isEmpty()) {
                    approvals.addAll(receiveApprovals);
                    mRefreshView.setState(LoadingFooter.State.Normal);
                } else {
                    // An empty page after earlier rows means the end was reached, so the footer
                    // shows TheEnd. An empty first page leaves the footer alone and only the empty
                    // view appears.
                    if (!approvals.isEmpty() && receiveApprovals.isEmpty()) {
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                }
                // The empty view is visible only when no rows are held at all, checked after
                // appending.
                emptyView.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);
                mRefreshView.setRefreshing(false);
                // Dismissed only while attached, since getActivity() can be null after detachment.
                if (isAdded()) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                loading = false;
            }

            @Override
            public void onError(String result) {
                // On failure the rows already held are kept and the footer returns to Normal, so a
                // further load can be tried.
                mRefreshView.setRefreshing(false);
                mRefreshView.setState(LoadingFooter.State.Normal);
                if (isAdded()) {
                    ((RootActivity) getActivity()).dismissLoading();
                    AppHelper.showToast(result);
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
        // getActivity() is null once the fragment is detached, and the click is then ignored.
        Activity activity = getActivity();
        if (activity != null) {
            // position indexes approvals directly, the same list the adapter renders.
            activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, approvals.get(position).id));
        }
    }

    @Override
    public void onRefresh() {
        // Set before reload so that loadData does not open the blocking dialog over the swipe
        // spinner.
        loading = true;
        approvals.clear();
        mRefreshView.setState(LoadingFooter.State.Loading);
        reload();
    }

    @Override
    public void onLoad() {
        // Requests the next page at offset approvals.size(); the flag again keeps the dialog
        // hidden.
        loading = true;
        mRefreshView.setState(LoadingFooter.State.Loading);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus registered in onCreateView so events no longer reach a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this for each posted DealCrmApprovalEvent; the list is rebuilt from offset
     * zero.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        reload();
    }

}
