/*
 * Callbacks for the download list: replace the whole list, refresh one row, or hide the empty
 * state.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public interface DownloadPresent extends BasePresent {

    void updateDownloadItem(DownloadListItemData model);

    void showDownloadItems(List<DownloadListItemData> downloadItems);

    void hideEmptyDownloads();
}
