/*
 * Searches reports by keyword on the server and shows the results as a checkable list, with
 * pull-to-refresh and load-more at the end. Results are paged by offset with 15 items per request:
 * the first page replaces reportItems and later pages are appended. reportItems is the same list
 * object that ReportSelectAdapter reads, so the fragment changes it and then notifies that
 * adapter. The host activity must implement both ReportSelectAdapter.SelectListener and
 * SearchResultListener, because onCreateView casts it to each.
 */
package com.pelvara.app.oa.report.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.header.ReportItemWrapper;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    public interface SearchResultListener {
        void onResultArrived(boolean hasResult);
    }

    private BaseActivity activity;

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeLayout;
    protected SearchResultListener searchResultListener;
    /**
     * Shared with selectAdapter by reference. Its size also serves as the offset of the next page.
     */
    protected List<ReportItemWrapper> reportItems = new ArrayList<>();

    protected ReportSelectAdapter selectAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = (BaseActivity) getActivity();
        View contentView = inflater.inflate(R.layout.list_fragment_layout, container, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeLayout = (CustomSwipeRefreshView) contentView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        selectAdapter = new ReportSelectAdapter(reportItems);
        // The hosting activity receives check changes and answers which report ids are currently
        // checked.
        selectAdapter.setSelectListener((ReportSelectAdapter.SelectListener) getActivity());
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(selectAdapter));
        // Cast again here, so a host that lacks this interface fails as soon as the view is
        // created.
        searchResultListener = (SearchResultListener) getActivity();
        return contentView;
    }

    /**
     * Remembered from the last search call so that onRefresh and onLoad can repeat the same query.
     */
    protected String keyword;

    /**
     * Sends one page request. Offset 0 starts a new search and is the only case that reports to
     * searchResultListener and clears earlier results.
     */
    public void search(final String keyword, final int offset) {
        this.keyword = keyword;
        PelvaraRestClient.getBuilder("search/type")
                .tag(this)
                .param("query", keyword)
                .param("type", String.valueOf(1))
                .param("offset", String.valueOf(offset))
                .param("limit", "15")
                .execute(new ResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                    // Each request gets its own callback object, so this flag belongs to that
                    // single request.
                    private boolean hasMore;

                    @Override
                    public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                        if (response.data == null) {
                            //返回空
                            if (offset == 0 && searchResultListener != null) {
                                searchResultListener.onResultArrived(false);
                            }
                            return;
                        }
                        List responseItems = response.data.elements;
                        if (responseItems == null || responseItems.isEmpty()) {
                            if (offset == 0 && searchResultListener != null) {
                                searchResultListener.onResultArrived(false);
                            }
                            return;
                        }
                        if (offset == 0 && searchResultListener != null) {
                            searchResultListener.onResultArrived(true);
                        }
                        if (offset == 0) {
                            reportItems.clear();
                        }
                        // A page of at least the requested 15 items means another page may exist.
                        // For example, 15 results keep the footer at Normal, while 9 results set
                        // it to TheEnd.
                        hasMore = responseItems.size() >= 15;
                        // New results are appended. For offset 0 the list was cleared just above,
                        // so the first page replaces the old results.
                        reportItems.addAll(ReportItemWrapper.fromSearchElements(responseItems));
                        selectAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        AppHelper.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The footer is set to TheEnd only when the last page came back short,
                        // empty or failed.
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setState(hasMore ? LoadingFooter.State.Normal : LoadingFooter.State.TheEnd);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh starts again from offset 0 with the current keyword.
        swipeLayout.showLoading();
        search(keyword, 0);
    }

    @Override
    public void onLoad() {
        // The number of items already shown is the next offset: after two full pages (30 items)
        // the request asks for offset 30.
        search(keyword, reportItems.size());
    }
}
