package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.model.OutdoorListRequestModel;
import com.pelvara.app.oa.outdoor.other.adapter.OutdoorAdapter;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访记录列表: the visits the user may see, newest first, twenty a page; a row opens the visit.
 */
@DeepLink("qywzk://outdoor/realList")
public class OutdoorListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    private static final int PAGE_SIZE = 20;

    private CustomSwipeRefreshView mSwipeRefreshView;
    private RecyclerView mRecyclerView;
    private EmptyView mEmptyView;
    private OutdoorAdapter adapter;
    private final List<OutdoorListItem> items = new ArrayList<>();

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, OutdoorListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_outdoor_list_activity);
        initToolbar2();
        setTitle(getString(R.string.od_out_door_name));
        mSwipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.mSwipeRefreshView);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mEmptyView = (EmptyView) findViewById(R.id.mEmptyView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OutdoorAdapter(this, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < items.size()) {
                    OutdoorDetailActivity.runActivity(OutdoorListActivity.this, String.valueOf(items.get(position).id));
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        EventBus.getDefault().register(this);
        mSwipeRefreshView.showLoading();
        loadList(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A visit's labels were changed on its detail page.
     */
    public void onEventMainThread(String event) {
        if ("refresh_outdoor_list".equals(event)) {
            loadList(true);
        }
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onLoad() {
        loadList(false);
    }

    private void loadList(final boolean refresh) {
        OutdoorListRequestModel requestModel = new OutdoorListRequestModel();
        requestModel.type = OutdoorListItem.LIST_TYPE_ALL;
        requestModel.offset = refresh ? 0 : items.size();
        requestModel.limit = PAGE_SIZE;
        PelvaraRestClient.postBuilder("outdoor/list").tag(this).json(JsonUtils.toJson(requestModel))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        super.onSuccess(response);
                        if (refresh) {
                            items.clear();
                        }
                        if (response != null && response.data != null && response.data.items != null) {
                            items.addAll(response.data.items);
                        }
                        adapter.notifyDataSetChanged();
                        showEmpty();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        showToast(message);
                        showEmpty();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    }
                });
    }

    private void showEmpty() {
        if (items.isEmpty()) {
            mEmptyView.setMessage(R.string.od_outdoor_list_empty);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
