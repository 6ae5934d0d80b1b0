/*
 * Shows video broadcast records from "agora/broadcast/broadcast_list" as a list that pages 20 at a
 * time, with pull-to-refresh and load-more at the bottom. onRefresh clears the end flag and asks
 * for offset 0 through a cache key, while onLoad asks from the current list size. Each non-null
 * reply goes to updateList, which replaces or extends the channels list the adapter reads, sets
 * the footer state and toggles the empty panel. A failed refresh hides the list behind an error
 * panel. While the view exists, leaving a channel triggers a refresh and a contact change redraws
 * rows.
 */
package com.pelvara.app.oa.agora.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelListAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.lanritor.contact.ContactChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView refreshView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.layout_empty)
    LinearLayout empty_layout;
    @BindView(R.id.iv_info)
    ImageView empty_iv;
    @BindView(R.id.tv_info)
    TextView empty_tv;

    /**
     * Built over the same channels list object, so what this list holds is what the adapter shows.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * Cleared by a refresh and appended to by each load, so its size is always the offset of the
     * next page.
     */
    private List<VideoChannelInfo> channels = new ArrayList<>();
    /**
     * Set only when a page comes back empty and cleared only by onRefresh; while true, onLoad
     * sends no request.
     */
    private boolean hasReachedEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conference_record_list, container, false);
        ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists; the handlers touch bound views.
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        adapter = new VideoChannelListAdapter(getContext(), channels);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Click positions are used as indexes into channels, the list the wrapped adapter
                // shows.
                ChannelDetailActivity.runActivity(getContext(), channels.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        // The "no records" panel shows until the first page arrives; onRefresh then starts that
        // first load.
        updateEmptyState(true);
        onRefresh();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reset before fetching page one, so load-more works again after an earlier empty page.
        hasReachedEnd = false;
        refreshView.showLoading();
        // The first page is offset 0 with limit 20, under its own cache key and this cache mode;
        // load-more requests carry neither.
        PelvaraRestClient.getBuilder("agora/broadcast/broadcast_list")
                .tag(this)
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("agora_video_record_list_cache")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                        List<VideoChannelInfo> resp = response.data;
                        // A reply without data leaves the list and footer unchanged.
                        if (resp != null) {
                            updateList(true, resp);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator that onRefresh showed before the request.
                        refreshView.dissmissLoading();
                    }

                    @Override
                    public void onError(String code, String message) {
                        // This hides the whole refresh view until a later successful load shows
                        // it again.
                        showNetworkError();
                    }
                });
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoad() {
        // Once the end is known, this only shows the end footer again and makes no request.
        if (hasReachedEnd) {
            refreshView.setState(LoadingFooter.State.TheEnd);
        } else {
            // The offset follows the items already held: with 20 items loaded this asks for offset
            // 20. This request has no onError handler.
            PelvaraRestClient.getBuilder("agora/broadcast/broadcast_list")
                    .tag(this)
                    .param("offset", String.valueOf(channels.size()))
                    .param("limit", String.valueOf(20))
                    .execute(new ResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                        @Override
                        public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                            List<VideoChannelInfo> resp = response.data;
                            if (resp != null) {
                                updateList(false, resp);
                            }
                        }
                    });
        }
    }

    private void updateList(boolean refresh,List<VideoChannelInfo> resp) {
        if (refresh) {
            // Only a refresh drops the old rows; a load appends after them.
            channels.clear();
        }
        channels.addAll(resp);
        // Made visible on every update, whether refresh or load, so any successful page undoes
        // showNetworkError.
        refreshView.setVisibility(View.VISIBLE);
        // Only an empty page marks the end. A short page such as 7 items still sets Normal, and
        // the end is found when the next load returns 0 items. A refresh returning nothing shows
        // the empty panel.
        if(resp.isEmpty()){
            refreshView.setState(LoadingFooter.State.TheEnd);
            hasReachedEnd = true;
        }else{
            refreshView.setState(LoadingFooter.State.Normal);
        }
        updateEmptyState(channels.size() == 0);
    }

    public void onEventMainThread(final LeaveChannelEvent event) {
        // The refresh is posted to the view's message queue, so it runs after this event handler
        // returns, not inside it.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    public void onEventMainThread(ContactChangedEvent event) {
        // Redraws the rows already held without fetching again.
        adapter.notifyDataSetChanged();
    }

    private void showNetworkError() {
        // The list is hidden, so this panel replaces it until updateList runs again.
        refreshView.setVisibility(View.GONE);
        empty_layout.setVisibility(View.VISIBLE);
        empty_iv.setImageResource(R.drawable.empty_network_error);
        empty_tv.setText("网络不给力，请检查网络设置");
    }

    /**
     * Shows the "no records" panel when empty is true, otherwise hides the panel and leaves the
     * list in place.
     */
    private void updateEmptyState(boolean empty) {
        if (empty) {
            empty_layout.setVisibility(View.VISIBLE);
            empty_iv.setImageResource(R.drawable.empty_agora_chat);
            empty_tv.setText("暂无通话记录");
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }
}
