/*
 * View contract that receives the recent-files list as RecentFileModel items, alongside the base
 * dialog and toast calls.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

/**
 * 最近文件
 */

public interface RecentFilesView extends BaseView {

    void setRecentFiles(List<RecentFileModel> files);

}
