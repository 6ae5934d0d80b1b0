/*
 * Callback contract through which recent-file results reach a screen.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public interface RecentFilesPresent extends BasePresent {

    void showRecentFiles(List<RecentFileModel> models);
}
