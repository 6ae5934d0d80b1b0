/*
 * Lists the approvals linked to one project, opened directly or through a deep link. Pages of 20
 * are requested from the project approval endpoint using an offset. A refresh requests offset 0
 * and replaces the list; load-more requests from the current count and appends. onDataLoaded
 * updates the shared approvalItems list, the footer state and the empty view. Tapping a row opens
 * ApprovalDetailActivity and records a statistics event.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

@DeepLink("qywzk://project/approval")

public class PRAActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    protected CustomSwipeRefreshView swipeRefresh;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    protected View emptyView;
    /**
     * This list object is handed to ApprovalListAdapter. onDataLoaded clears and fills it in
     * place, then notifies the adapter.
     */
    protected List<ApprovalListItem> approvalItems = new ArrayList<>();
    /**
     * Stays 0 when neither a long extra nor a usable deep-link string is supplied; requests are
     * still sent with 0.
     */
    private long projectId;
    /**
     * Decides whether the next response replaces or extends approvalItems; the response callback
     * sets it just before onDataLoaded runs.
     */
    private boolean isFirstPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_approval_layout);
        projectId = getIntent().getLongExtra("projectId", 0);
        // A deep link delivers projectId as a String extra, for which getLongExtra returns its
        // default 0. In that case the string is read again and converted with StringUtils.toLong.
        if(projectId==0 && getIntent().getBooleanExtra("is_deep_link_flag",false)){
            String str = getIntent().getStringExtra("projectId");
            if(!TextUtils.isEmpty(str)){
                projectId =  StringUtils.toLong(str);
            }
        }
        initToolbar2();
        setTitle(getString(R.string.project_relate_approval));
        initViews();
        // The loading indicator shown here is dismissed in the request's onFinish callback.
        swipeRefresh.showLoading();
        loadPage(0);
    }

    private void initViews() {
        swipeRefresh = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);

        setupList();

        // Only fills in the empty view's image and texts; whether it is visible is decided in
        // onDataLoaded.
        showEmptyView();//展示缺省图
    }

    protected void setupList() {
        adapter = new ApprovalListAdapter(this, approvalItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setOnLoadListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The item view must carry String tags for the approval id and type, or these
                // casts throw ClassCastException.
                String id = (String) v.getTag(R.id.approval_id);
                String type = (String) v.getTag(R.id.approval_type);
                ApprovalDetailActivity.navApprovalDetailActivity(PRAActivity.this, id, type);
                StatisticFacade.trackCustomEvent("M10104");
            }
        });
        // The wrapper supplies the loading footer whose state onDataLoaded sets through
        // swipeRefresh.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Example: a refresh returning 20 items clears the list and shows 20 with a Normal footer.
     * Loading more at offset 20 that returns 7 makes 27 rows and sets TheEnd. The empty view shows
     * only when the combined list is empty.
     */
    protected void onDataLoaded(List<ApprovalListItem> approvalListItems) {
        swipeRefresh.setRefreshing(false);
        if (isFirstPage) {
            approvalItems.clear();
        }
        approvalItems.addAll(approvalListItems);
        // The footer goes to TheEnd when a page returns fewer items than the page size.
        swipeRefresh.setState(approvalListItems.size() < 20 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(approvalItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The limit of 20 must match the page-size check in onDataLoaded, or the footer would report
     * the end too early or too late.
     */
    protected void loadPage(final int offset) {
        // The flag is set from the offset of the request that produced the response.
        PelvaraRestClient.getBuilder("project/projects/approval/" + projectId)
                .tag(this)
                .param("projectId", String.valueOf(projectId))
                .param("offset", String.valueOf(offset))
                .param("limit", String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> list = response.data;
                        // A response without data leaves the list and the flag untouched.
                        if (list != null) {
                            isFirstPage = offset == 0;
                            onDataLoaded(list.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown in onCreate.
                        swipeRefresh.dissmissLoading();
                    }
                });
    }

    /**
     * The empty view gets the approval image and a fixed title, and its hint line is hidden.
     */
    protected void showEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_approval);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无审批");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the response mark isFirstPage, so the refreshed page replaces the current
        // rows.
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // Uses the count already loaded as the next offset; with 40 rows shown, the next request
        // asks for items from offset 40.
        loadPage(approvalItems.size());
    }
}
