/*
 * View contract that receives the created folder's model in addition to the base dialog and toast
 * calls.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

/**
 * 创建文件夹View
 */

public interface FolderCreateView extends BaseView {

    void onSuccessCreateFolder(FolderModel data);
}
