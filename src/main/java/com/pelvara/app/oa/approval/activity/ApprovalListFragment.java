/*
 * Shows one approval list from the server, chosen by a list type argument that maps to a URL path.
 * The first page is requested when the view is created, and refreshes and events repeat that
 * request. Reaching the end requests further items, using the current item count as the offset.
 * Every result goes through onItemsLoaded, which stamps items with listType, sets the footer state
 * and toggles the empty view. The fragment is handed to EventBus in onCreate and onDestroy, and it
 * reacts to DeputeEvent and StatusEvent through its onEvent methods.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.event.DeputeEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批源数据Fragment列表
 * <p>
 */
public class ApprovalListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private View rootView;


    protected CustomSwipeRefreshView swipeRefreshView;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    protected List<ApprovalListItem> items = new ArrayList<>();

    protected EmptyView emptyView;

    /**
     * Defaults to 0 and changes only inside getListUrl. Its value is stamped on every loaded item.
     */
    protected int listType = 0;

    /**
     * Set by the cache callbacks. While cached items are shown, a later network error leaves them
     * on screen instead of switching to the error state.
     */
    protected boolean cacheLoaded;
    protected String listUrl;
    /**
     * -1 means there is no scroll target. Otherwise it holds the adapter position of the last
     * clicked row, so a reload can scroll back to it.
     */
    protected int position = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.approval_list_fragment_layout, container, false);
        // newInstance always supplies list_type, so listUrl is set before loadPage below uses it.
        if (getArguments() != null && getArguments().containsKey("list_type")) {
            int type = getArguments().getInt("list_type");
            listUrl = getListUrl(type);
        }
        initViews();
        loadPage(-1);
        return rootView;
    }

    public static ApprovalListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", type);

        ApprovalListFragment mFragment = new ApprovalListFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Maps types 0 to 7 to paths; for example, type 6 gives approval/inbox/complete. Any other
     * type falls back to approval/outbox/uncomplete. A negative type leaves listType unchanged,
     * while 8 or more is still stored in listType.
     */
    public String getListUrl(int type) {
        String getUrl = "approval/outbox/uncomplete";
        if (type >= 0) {
            listType = type;
            if (listType == 0) {
                getUrl = "approval/uncomplete";
            }
            if (listType == 1) {
                getUrl = "approval/outbox/uncomplete";
            }
            if (listType == 2) {
                getUrl = "approval/inbox/uncomplete";
            }
            if (listType == 3) {
                getUrl = "approval/informMe/processing";
            }
            if (listType == 4) {
                getUrl = "approval/complete";
            }
            if (listType == 5) {
                getUrl = "approval/outbox/complete";
            }
            if (listType == 6) {
                getUrl = "approval/inbox/complete";
            }
            if (listType == 7) {
                getUrl = "approval/remind";
            }
        }
        return getUrl;
    }

    private void initViews() {
        if (rootView != null) {
            swipeRefreshView = (CustomSwipeRefreshView) rootView.findViewById(R.id.swipe_layout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.pull_refresh_list);
            emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
            // Tapping the empty view retries with a full reload and hides the view until the
            // result decides again.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                    emptyView.setVisibility(View.GONE);
                }
            });
            setupRecycler();
        }
    }

    protected void setupRecycler() {
        adapter = new ApprovalListAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setPageSize(1);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ApprovalListFragment.this.position = position;
                // The row's approval id and type are read from view tags, so the adapter must set
                // both tags as strings on each item view.
                String approval_id = (String) view.getTag(R.id.approval_id);
                String approval_type = (String) view.getTag(R.id.approval_type);
                ApprovalDetailActivity.navApprovalDetailActivity(getActivity(), approval_id, approval_type);
                StatisticFacade.trackCustomEvent("M10104");
            }
        });
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Always asks for the start of the list, with offset 0 and limit 20, using a cache key built
     * from listUrl and FIRST_CACHE_THEN_REQUEST. A cached page can therefore reach onSuccess
     * through onCacheSuccess before the network result replaces it. targetPosition is stored first
     * so onItemsLoaded can scroll there; -1 means no scroll.
     */
    protected void loadPage(final int targetPosition) {
        swipeRefreshView.showLoading();
        position = targetPosition;
        PelvaraRestClient.getBuilder(listUrl)
                .tag(this)
                .param("type", "approval")
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("approval_list_cache_" + listUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> data = response.data;
                        if (data != null) {
                            onItemsLoaded(true, data.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        cacheLoaded = true;
                        onSuccess(response);
                    }

                    @Override
                    public void onCacheError() {
                        cacheLoaded = false;
                    }

                    @Override
                    public void onFinish() {
                        swipeRefreshView.dissmissLoading();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Only when no cached page was shown does an error switch the empty view
                        // to the network error content.
                        if (!cacheLoaded) {
                            showErrorState();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * isRefresh true replaces the items and false appends to them, and null entries are dropped.
     * An empty response sets the footer to TheEnd and any other response to Normal, so paging
     * stops only on an empty page, not on a short one. The empty content is applied every time but
     * is visible only when no items remain.
     */
    protected void onItemsLoaded(boolean isRefresh, List<ApprovalListItem> list) {
        swipeRefreshView.setRefreshing(false);
        if (isRefresh) {
            items.clear();
        }
        if (list != null) {
            List<ApprovalListItem> tmpItems = new ArrayList<>();
            for (ApprovalListItem item : list) {
                if (item != null) {
                    item.setListType(listType);
                    tmpItems.add(item);
                }
            }
            items.addAll(tmpItems);
            adapter.notifyDataSetChanged();

            if (list.isEmpty()) {
                swipeRefreshView.setState(LoadingFooter.State.TheEnd);
            } else {
                swipeRefreshView.setState(LoadingFooter.State.Normal);
            }
            // For example, the user opens row 5 and a delete StatusEvent calls loadPage(5); after
            // the reload the list scrolls to position 5.
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
            showEmptyState();
            if (emptyView != null) {
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void showEmptyState() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_approval);
            emptyView.setTitle("暂无审批");
            emptyView.setMessage("暂时还没有审批哦，点击右下角发起吧~");
        }
    }

    protected void showErrorState() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setTitle("网络错误");
            emptyView.setMessage("您当前的网络状况不佳或不可用");
        }
    }

    /**
     * Any delegation event reloads from the top without a scroll target.
     */
    public void onEvent(DeputeEvent event) {
        loadPage(-1);
    }

    public void onEvent(StatusEvent event) {
        // A delete reloads and scrolls back to the last clicked row. A refresh reloads from the
        // top. Any other StatusEvent is ignored.
        if (event.isDeleteItemEvent()) {
            loadPage(position);
        } else if (event.isRefreshEvent()) {
            loadPage(-1);
        }
    }

    @Override
    public void onLoad() {
        // Clears the scroll target so an appended page does not jump. The offset is the current
        // item count, so after 20 items the request starts at offset 20. This request sets no
        // cache key, and its results are appended with isRefresh false.
        position = -1;
        PelvaraRestClient.getBuilder(listUrl)
                .tag(this)
                .param("type", "approval")
                .param("offset", String.valueOf(items.size()))
                .param("limit", String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> data = null;
                        if (response != null) {
                            data = response.data;
                        }
                        if (data != null) {
                            onItemsLoaded(false, data.items);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadPage(-1);
    }

}
