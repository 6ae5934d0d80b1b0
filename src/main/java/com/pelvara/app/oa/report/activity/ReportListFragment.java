/*
 * Shows one category of reports as a paged list with pull-to-refresh and load-more. The report
 * type arrives as a fragment argument and goes with every request to the reports endpoint. The
 * first page of 20 is read from cache and then from the network, and each later page uses the
 * current item count as its offset. All results land in the items list the adapter reads, and each
 * update toggles the empty view shared with the host activity; tapping a row opens that report's
 * detail screen.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportAdapter;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ReportListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    private Context context;
    /**
     * Inner report adapter; the RecyclerView receives it wrapped in a header/footer adapter, while
     * change notifications go to this inner one.
     */
    RecyclerView.Adapter adapter;
    View emptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mListView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    /**
     * Sent as the type parameter and used in the cache key.
     */
    int reportType = 0;
    private View rootView;
    /**
     * Shared by reference with the adapter, so it is only changed in place and never reassigned.
     */
    List<ReportListItem> items = new ArrayList<>();

    public static ReportListFragment newInstance(int reportType) {
        ReportListFragment f = new ReportListFragment();
        Bundle args = new Bundle();
        args.putInt("type", reportType);
        f.setArguments(args);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.list_fragment_layout, container, false);
        this.context = getContext();
        ButterKnife.bind(this, this.rootView);
        Bundle args = getArguments();
        if (args != null) {
            // A missing type argument falls back to 0, and when arguments exist they replace any
            // value set earlier through setType.
            this.reportType = args.getInt("type", 0);
        }
        setupViews();
        return this.rootView;
    }

    /**
     * Because the empty view is shared, each hide or show re-applies it from this fragment's
     * items; switchTab commits the hide before the show, so the shown fragment's call comes last.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.emptyView != null) {
            this.emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupViews() {
        this.adapter = createAdapter();
        this.mListView.setLayoutManager(new LinearLayoutManager(this.context));
        this.mSwiperRefreshView.setOnRefreshListener(this);
        this.mSwiperRefreshView.setOnLoadListener(this);
        // The adapter has to exist before this wrapping, and the first load starts as soon as the
        // views are set up.
        this.mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(this.adapter));
        loadData();
    }

    protected RecyclerView.Adapter createAdapter() {
        BaseRecyclerAdapter<ReportAdapter.ViewHolder> reportAdapter = new ReportAdapter(this.context, this.items);
        reportAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes straight into items, the same list the adapter renders.
                ReportListItem item = ReportListFragment.this.items.get(position);
                if (item != null) {
                    Intent intent = new Intent(ReportListFragment.this.context, ReportDetailActivity.class);
                    // The detail screen gets the id as a string extra named reportId.
                    intent.putExtra("reportId", String.valueOf(item.id));
                    ReportListFragment.this.getActivity().startActivity(intent);
                }
            }
        });
        return reportAdapter;
    }

    /**
     * A value set before onCreateView is replaced by the argument; set later, it changes the type
     * used by the following requests.
     */
    public void setType(int type) {
        this.reportType = type;
    }

    public void loadData() {
        // After showing the spinner, requests page one (offset 0, limit 20) under a per-type cache
        // key such as report_list_cache_2; with FIRST_CACHE_THEN_REQUEST the cached copy arrives
        // through onCacheSuccess and the network copy through onSuccess, each replacing the list.
        this.mSwiperRefreshView.showLoading();
        PelvaraRestClient.getBuilder("reports").tag(this).param("type", String.valueOf(this.reportType)).param("offset", String.valueOf(0)).param("limit", String.valueOf(20)).cacheKey("report_list_cache_" + this.reportType).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new ResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> res) {
                WbgListModel<ReportListItem> data = res.data;
                // A response without data leaves the current list unchanged.
                if (data != null) {
                    ReportListFragment.this.updateItems(true, data.items);
                }
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ReportListItem>> res) {
                onSuccess(res);
            }

            @Override
            public void onFinish() {
                // Hides the spinner shown at the start of loadData.
                ReportListFragment.this.mSwiperRefreshView.dissmissLoading();
            }
        });
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * With replace set the list is cleared first, as for page one; without it the results are
     * appended, as for load-more.
     */
    protected void updateItems(boolean replace, List<ReportListItem> result) {
        // 0 is View.VISIBLE and 8 is View.GONE: an empty list after the update shows the empty
        // view, and any item hides it.
        int i = 0;
        this.mSwiperRefreshView.setRefreshing(false);
        this.mSwiperRefreshView.setState(result.size() < 20 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
        if (replace) {
            this.items.clear();
        }
        this.items.addAll(result);
        this.adapter.notifyDataSetChanged();
        if (this.emptyView != null) {
            View view = this.emptyView;
            if (this.items.size() != 0) {
                i = 8;
            }
            view.setVisibility(i);
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoad() {
        // The next page starts at the current item count, e.g. 20 loaded items give offset 20;
        // this request uses no cache, and its results are appended.
        PelvaraRestClient.getBuilder("reports").tag(this).param("type", String.valueOf(this.reportType)).param("offset", String.valueOf(this.items.size())).param("limit", String.valueOf(20)).execute(new ResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> res) {
                WbgListModel<ReportListItem> data = res.data;
                if (data != null) {
                    ReportListFragment.this.updateItems(false, data.items);
                }
            }
        });
    }
}
