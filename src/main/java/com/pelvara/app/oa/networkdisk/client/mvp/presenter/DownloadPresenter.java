/*
 * Connects a download-list request object to a DownloadView. loadDownloadList reads the current
 * items from the request and hands them to the view. bindService gives the request this presenter
 * together with a DownloadService, so the request has a target for updateDownloadItem,
 * showDownloadItems and hideEmptyDownloads. Every remaining method only forwards to the matching
 * view call.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.DownloadListRequest;
import com.pelvara.app.oa.networkdisk.client.mvp.view.DownloadView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

/**
 * 下载列表
 */

public class DownloadPresenter extends BasePresenter<DownloadView> implements DownloadPresent {

    private DownloadListRequest model;
    /**
     * Every view call goes through this field, which the constructor sets.
     */
    private DownloadView v;

    public DownloadPresenter(DownloadListRequest model, DownloadView v) {
        this.model = model;
        this.v = v;
    }

    @Override
    public void onIdle() {
        v.showEmptyView();
    }

    @Override
    public void startDialog() {
        v.startDialog();
    }

    @Override
    public void stopDialog() {
        v.stopDialog();
    }

    @Override
    public void showToastMessage(String msg) {
        v.showToastMessage(msg);
    }

    /**
     * The list comes back from the request in the same call and goes unchanged to setDownloadData.
     */
    public void loadDownloadList() {
        List<DownloadListItemData> data = model.getDownloadItems();
        v.setDownloadData(data);
    }

    /**
     * The presenter passes itself along, so the request holds a reference back to it.
     */
    public void bindService(DownloadService service) {
        model.loadDownloads(this, service);
    }

    @Override
    public void updateDownloadItem(DownloadListItemData data) {
        v.onItemLoaded(data);
    }

    @Override
    public void showDownloadItems(List<DownloadListItemData> items) {
        v.onDownloadsChanged(items);
    }

    @Override
    public void hideEmptyDownloads() {
        v.hideEmptyView();
    }
}
