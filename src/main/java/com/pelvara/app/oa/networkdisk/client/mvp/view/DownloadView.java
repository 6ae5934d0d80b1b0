/*
 * Download-list view contract. setDownloadData takes the full list, onDownloadsChanged takes
 * changed items and onItemLoaded takes one item, while the empty view is toggled by the show and
 * hide calls.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

/**
 * 下载列表View
 */

public interface DownloadView extends BaseView {

    void setDownloadData(List<DownloadListItemData> data);

    void onDownloadsChanged(List<DownloadListItemData> updateItems);

    void onItemLoaded(DownloadListItemData item);

    /**
     * Called when the download list is not empty.
     */
    void hideEmptyView();

    /**
     * DownloadPresenter calls this from onIdle.
     */
    void showEmptyView();
}
