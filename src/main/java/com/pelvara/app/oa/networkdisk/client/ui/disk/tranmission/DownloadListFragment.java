/*
 * Shows downloads in a RecyclerView grouped under title rows and keeps the list tied to a running
 * download service. On creation it starts DownloadNotificationService and binds to it. When the
 * binding connects, the DownloadService from the binder is handed to the DownloadPresenter.
 * onCreateView asks the presenter to load the list, and this fragment serves as that presenter's
 * DownloadView: setDownloadData builds the list, while onDownloadsChanged and onItemLoaded update
 * it. The adapter and the title decoration share one list, the fragment listens to the adapter to
 * show the empty view on empty data, and onDestroy releases the binding.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.DownloadListRequest;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.DownloadPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.DownloadView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.view.widget.GroupedTitleItemDecoration;
import com.pelvara.app.oa.networkdisk.view.widget.ItemUpdateListener;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

public class DownloadListFragment extends MVPBaseFragment implements ServiceConnection,
        DownloadView, ItemUpdateListener<DownloadListItemData> {

    @BindView(R.id.tv_path)
    TextView mTextView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Both stay null until setDownloadData runs, which is why onDownloadsChanged checks them
     * before use.
     */
    private DownloadListAdapter adapter;
    private GroupedTitleItemDecoration<DownloadListItemData> titleDecoration;

    @Override
    protected BasePresenter createPresenter() {
        // newPresenter is protected, so a subclass can supply a different DownloadPresenter here.
        return newPresenter();
    }

    public static DownloadListFragment newInstance() {
        // The arguments bundle is empty but non-null, and onCreate checks for a non-null bundle
        // before starting and binding the service.
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // bindService with BIND_AUTO_CREATE creates the service for the binding if needed; the
            // binder arrives later and asynchronously in onServiceConnected, not during onCreate.
            DownloadNotificationService.startEmptyService(getContext());
            Intent service = new Intent(getContext(), DownloadNotificationService.class);
            getContext().bindService(service, this, Context.BIND_AUTO_CREATE);
        }
    }

    protected DownloadPresenter newPresenter() {
        // Pairs a DownloadListRequest built on this fragment's context with the fragment itself as
        // the DownloadView.
        return new DownloadPresenter(new DownloadListRequest(getContext()), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_download_list, container, false);
        // Views must be bound before loadDownloadList, because the view methods it leads to use
        // mRecyclerView, mTextView and mEmptyView.
        ButterKnife.bind(this, contentView);
        ((DownloadPresenter) presenter).loadDownloadList();
        return contentView;
    }

    @Override
    public void setDownloadData(List<DownloadListItemData> downloadFiles) {
        Logger.log(DownloadListFragment.class, "initView");
        // Each call builds a fresh adapter and decoration; the adapter is wrapped in a
        // HeaderAndFooterRecyclerViewAdapter only when it is set on the RecyclerView.
        adapter = new DownloadListAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // A change duration of zero makes item changes, such as those from refreshItem, redraw
        // without the default change animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        titleDecoration = new GroupedTitleItemDecoration<>(downloadFiles);
        titleDecoration.setShowCount(true);
        mRecyclerView.addItemDecoration(titleDecoration);

        adapter.setData(downloadFiles);
        // The decoration listens to the adapter's data too, so both see the same list.
        adapter.addDataListener(titleDecoration);
        // Registering the fragment lets updateData react when the adapter's data becomes empty.
        adapter.addDataListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        // The download folder shown here is a fixed string and is not read from the service.
        mTextView.setText(String.format("文件下载至: %s", "/QYWZK/download/"));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.log(DownloadListFragment.class, "onServiceConnected");
        // A null binder is ignored; otherwise it is cast to DownloadService.DownloadBinder, so the
        // bound service must return that type or a ClassCastException follows.
        if (service != null) {
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            ((DownloadPresenter) presenter).bindService(downloadService);
        }
    }

    @Override
    public void onDownloadsChanged(List<DownloadListItemData> data) {
        // Changes can arrive before setDownloadData has created these objects; the decoration gets
        // the new list before the adapter redraws with it.
        if (titleDecoration != null) {
            titleDecoration.setItems(data);
        }
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    @Override
    public void onItemLoaded(DownloadListItemData data) {
        // Refreshes just this item instead of resetting the whole list, using the adapter that
        // setDownloadData created.
        adapter.refreshItem(data);
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; the presenter's service is neither cleared nor rebound here.
        Logger.log(DownloadListFragment.class, "onServiceDisconnected");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example when onCreate skipped bindService; the exception is logged and destruction
            // goes on.
            getContext().unbindService(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void updateData(Collection<DownloadListItemData> data) {
        // Only the empty case is handled; the empty view is hidden again by hideEmptyView,
        // not here.
        if (CollectionUtils.isEmpty(data)) {
            showEmptyView();
        }
    }
}
