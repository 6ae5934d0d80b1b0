/*
 * Lists one day's field records from the outdoorTrace/all endpoint in an AllFieldAdapter. The day
 * and a key come from the arguments set by newInstance; key 0 makes requests paged, and any other
 * key asks for the whole day at once. offset, isRefreshing and isLoadingMore hold the paging
 * state: a refresh replaces the list from offset 0, and onLoad appends the next page. setDate and
 * a FieldDateEvent reload from the first page only when the day changes. When each request
 * finishes, the spinners stop and the footer either allows or ends further loading.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.date.FieldDateEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldMapActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日期子页面
 */

public class AllFieldChildFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * The day being shown; loadData does nothing while it is null.
     */
    private Date date;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeRefreshView;
    private AllFieldAdapter adapter;

    /**
     * Count of items received so far for the current day, sent as the next page's offset.
     */
    private int offset = 0;
    private int pageSize = 20;

    /**
     * Exactly one of these two is true: resetPaging sets refreshing and onLoad sets loading more,
     * which decides whether a page replaces or extends the list.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = true;

    /**
     * 从bundle里获取的key，为0时分页查询
     */
    private int bundleKey;

    /**
     * 初始化一个实例
     *
     * @param key  对应的key
     * @param date 日期
     * @return AllFieldChildFragment
     */
    public static AllFieldChildFragment newInstance(int key, long date) {
        Logger.info("AllFieldChildFragment", "date:" + DateUtils.dateFromMillis(date, DateUtils.datePattern));
        AllFieldChildFragment fragment = new AllFieldChildFragment();
        // The values travel in the arguments Bundle so they survive the fragment being recreated;
        // onCreate reads them back.
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key", key);
        bundle.putLong("field_date", date);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so date is set before onCreateView triggers the first load.
        date = DateUtils.dateFromMillis(getArguments().getLong("field_date"), DateUtils.compactDatePattern);
        bundleKey = getArguments().getInt("bundle_key");
        // 注册事件订阅
        EventBus.getDefault().register(this);
    }

    /**
     * 切换日期并重新加载数据
     */
    public void setDate(long _date) {
        Logger.info(tag, "setDate" + DateUtils.dateFromMillis(_date, DateUtils.compactDatePattern));

        // Reloads only when the new day differs once both are formatted with compactDatePattern;
        // passing the day already shown does nothing.
        if (date == null) {
            date = DateUtils.dateFromMillis(_date, DateUtils.compactDatePattern);
            resetPaging();
            loadData(date);
        } else if (!DateUtils.formatMillis(_date, DateUtils.compactDatePattern).equals(DateUtils.formatDate(date, DateUtils.compactDatePattern))) {
            date = DateUtils.dateFromMillis(_date, DateUtils.compactDatePattern);
            resetPaging();
            loadData(date);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.info(tag, "onCreateView");
        View view = inflater.inflate(R.layout.od_all_field_child_fragment, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {

        // Paging is reset before the first load, so a recreated view starts again from offset 0
        // and replaces the list.
        resetPaging();
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.mSwipeRefreshView);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        emptyView = (EmptyView) view.findViewById(R.id.mEmptyView);
        emptyView.setMessage("暂无轨迹");
        emptyView.setImage(R.drawable.empty_od_field);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new AllFieldAdapter(getActivity());
        // The adapter is wrapped for header and footer support, while item lookups and clicks
        // still go through the inner adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FieldInfo info = (FieldInfo) adapter.getItem(position);
                if (info != null) {
                    ODFieldMapActivity.runActivity(getActivity(), info);
                }
            }
        });
        // First load for the day taken from the arguments.
        loadData(date);
    }

    /**
     * 查询数据
     */
    private void loadData(Date date) {
        if (null != date) {
            // A one-element array lets the callback record the result while the variable stays
            // final; it starts true, so an error or an empty response ends paging.
            final boolean[] ended = {true};
            Map<String, String> params = buildParams(bundleKey, date);
            PelvaraRestClient.get("outdoorTrace/all").tag(getActivity()).params(params).execute(new ResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
                @Override
                public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                    super.onSuccess(response);
                    if (null != response && null != response.data) {
                        List<FieldInfo> items = response.data.items;
                        if (items != null) {
                            offset += items.size();
                            // Paging continues only for key 0 and a full page. Example with
                            // pageSize 20: 20 items move offset from 0 to 20 and set ended to
                            // false; 7 items move it from 20 to 27 and set it to true. For any
                            // other key it is always true.
                            ended[0] = !(bundleKey == 0 && items.size() >= pageSize);
                        }
                        // Load-more appends and refresh replaces.
                        if (isLoadingMore) {
                            adapter.addItems(items);
                        } else if (isRefreshing) {
                            adapter.setItems(items);
                        }
                    }
                    // The empty view follows the adapter's whole list, not just this page, so an
                    // empty later page leaves earlier rows visible.
                    if (adapter != null) {
                        updateEmptyView(adapter.getItems());
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    // On error the list is left as it was and only the empty view is refreshed.
                    if (adapter != null) {
                        updateEmptyView(adapter.getItems());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Both the load-more and pull-to-refresh indicators are stopped once the
                    // request is over.
                    swipeRefreshView.dissmissLoading();
                    swipeRefreshView.setRefreshing(false);
                    // Marks the list as ended unless a full page arrived, which allows the next
                    // load.
                    swipeRefreshView.setState(ended[0] ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                }
            });
        }
    }

    /**
     * traceDate is the day in compactDatePattern; offset and limit are added only for key 0, so
     * offset 40 sends offset=40 and limit=20.
     */
    private Map<String, String> buildParams(int key, Date date) {
        String dateText = DateUtils.formatDate(date, DateUtils.compactDatePattern);
        Map<String, String> params = new HashMap<>();
        params.put("traceDate", dateText);
        if (key == 0) {
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(pageSize));
        }
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除事件订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the main-thread variant acts on FieldDateEvent; the other three are empty.
     */
    public void onEvent(FieldDateEvent event) {

    }

    public void onEventMainThread(FieldDateEvent event) {
        Logger.info(tag, "onEventMainThread:" + event.getDate());
        // A null date is ignored; otherwise the list reloads only when the day differs at
        // datePattern precision, while setDate compares with compactDatePattern.
        if (null != event.getDate()) {
            Date _date = event.getDate();
            if (date == null) {
                date = _date;
                isRefreshing = true;
                isLoadingMore = false;
                resetPaging();
                loadData(date);
            } else if (!DateUtils.formatDate(_date, DateUtils.datePattern).equals(
                    DateUtils.formatDate(date, DateUtils.datePattern))) {
                date = _date;
                isRefreshing = true;
                isLoadingMore = false;
                resetPaging();
                loadData(date);
            }
        }

    }

    public void onEventBackgroundThread(FieldDateEvent event) {

    }

    public void onEventAsync(FieldDateEvent event) {

    }

    @Override
    public void onLoad() {
        // In load-more mode the next success appends; offset is kept so the request asks for the
        // following page.
        isRefreshing = false;
        isLoadingMore = true;
        loadData(date);
    }

    @Override
    public void onRefresh() {
        // Starts over from offset 0 and replaces the list with the first page.
        resetPaging();
        loadData(date);
    }

    private void resetPaging() {
        isRefreshing = true;
        isLoadingMore = false;
        offset = 0;
    }

    /**
     * 更新EmptyView状态
     */
    private void updateEmptyView(List<FieldInfo> data) {
        // A null list and an empty list both show the empty view.
        if (data == null || data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
