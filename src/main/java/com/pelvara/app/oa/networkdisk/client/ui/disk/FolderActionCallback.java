/*
 * Folder toolbar actions that DiskActionPresenter implements, with the folder set through
 * setFolder.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

/**
 * 本地添加，网盘添加，创建文件夹的事件接口
 */
public interface FolderActionCallback {

    void openNetDisk();

    void showUploadMenu();

    void createFolder();

    void setFolder(FolderModel folder);

}
