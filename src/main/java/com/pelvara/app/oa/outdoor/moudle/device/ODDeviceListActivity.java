/*
 * Lists outdoor records for one device uuid and the date taken from createAt, 30 per page, with
 * pull-to-refresh and load-more. onCreate reads the intent extras, sets up the views and starts
 * the first load. Each response goes to applyDeviceInfo, which adds to items and rebuilds
 * listItems, the list the adapter shows: count header, all records, then uuid footer. offset
 * follows items.size(), so each load-more asks for the rows after those already held. onFinish
 * sets the footer state from the size of the page just loaded.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.DeviceInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODDeviceListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    private String deviceUuid;
    private long createdAt;
    private int offset;
    private ODDeviceAdapter adapter;
    /**
     * All records loaded so far, across pages. It is cleared on a refresh response and on error.
     */
    private List<OutdoorListItem> items = new ArrayList<>();
    /**
     * Backing list given to the adapter. It is rebuilt in place on every response, so the adapter
     * keeps the same reference.
     */
    private List<Object> listItems = new ArrayList<>();
    /**
     * Person count from the last refresh response. Load-more responses reuse it for the header.
     */
    private int personCount = 0;

    /**
     * A null context does nothing. The extra keys must match those read in onCreate.
     */
    public static void runActivity(Context context, String deviceUuid, long createdAt) {
        if (context != null) {
            Intent intent = new Intent(context, ODDeviceListActivity.class);
            intent.putExtra("uuid", deviceUuid);
            intent.putExtra("createAt", createdAt);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_device_list_activity);
        ButterKnife.bind(this);

        deviceUuid = getIntent().getStringExtra("uuid");
        // A missing createAt extra gives 0.
        createdAt = getIntent().getLongExtra("createAt", 0);

        initViews();
        mSwipeRefreshView.showLoading();
        loadDevices(true);
    }

    private void initViews() {
        initToolbar2();
        setTitle("设备信息");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ODDeviceAdapter(this, listItems);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        mEmptyView.setMessage("未获取设备信息");
        mEmptyView.setImage(R.drawable.empty_device_info);

        // With no uuid only the empty view is shown, and loadDevices sends no request.
        if (TextUtils.isEmpty(deviceUuid)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mSwipeRefreshView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void loadDevices(final boolean isRefresh) {
        if (!TextUtils.isEmpty(deviceUuid)) {
            Map<String, String> params = new HashMap<>();
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(30));
            params.put("uuid", deviceUuid);
            // The date sent is DateUtils.startOfDayMillis(createdAt), not createdAt itself.
            params.put("date", String.valueOf(DateUtils.startOfDayMillis(createdAt)));
            // A one-element array, so the callbacks can set it. It starts true, so an error or a
            // response with no data ends the list in onFinish.
            final boolean[] ended = {true};
            PelvaraRestClient.
                    getBuilder("outdoor/device").
                    params(params).
                    tag(this).
                    execute(new ResponseCallback<WbgResponse<DeviceInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<DeviceInfo> response) {
                            super.onSuccess(response);
                            if (response != null && response.data != null) {
                                DeviceInfo info = response.data;
                                // A page of 30 keeps loading possible; 12 items or a null list
                                // ends it.
                                ended[0] = info.items == null || info.items.size() < 30;
                                applyDeviceInfo(info, isRefresh);
                            }
                            updateEmptyView();
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            super.onError(errorCode, error);
                            // On error, the null info clears the visible list. items is cleared
                            // too, so offset returns to 0 and the empty view is shown.
                            items.clear();
                            applyDeviceInfo((DeviceInfo) null, isRefresh);
                            updateEmptyView();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mSwipeRefreshView.dissmissLoading();
                            mSwipeRefreshView.setRefreshing(false);
                            // Marks the list as ended unless a full page of 30 arrived, which allows
                            // the next load.
                            mSwipeRefreshView.setState(ended[0] ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                        }
                    });

        }
    }

    /**
     * Example: a refresh returning 30 records gives listItems [count, 30 records, uuid] and offset
     * 30; a load-more of 12 then gives 44 entries and offset 42. A null info leaves listItems
     * empty and sets offset to items.size().
     */
    private void applyDeviceInfo(DeviceInfo info, boolean isRefresh) {
        listItems.clear();
        if (info != null) {
            if (isRefresh) {
                personCount = info.personCount;
                items.clear();
            }
            // Boxes the count as an Integer so the adapter picks the header view type.
            listItems.add(Integer.parseInt(String.valueOf(personCount)));
            if (info.items != null) {
                items.addAll(info.items);
            }
            listItems.addAll(items);
            // The uuid String is added last so the adapter shows it as the masked device footer.
            listItems.add(deviceUuid);
        }
        offset = items.size();
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyView() {
        if (items.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // offset is reset before the request, so a refresh asks for the first page;
        // applyDeviceInfo clears items only when the response arrives.
        offset = 0;
        loadDevices(true);
    }

    @Override
    public void onLoad() {
        // Uses the offset left by the last response, which is the number of records held.
        loadDevices(false);
    }
}
