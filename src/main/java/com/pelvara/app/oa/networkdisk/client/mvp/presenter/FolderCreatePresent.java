/*
 * Callback contract that receives the created folder after a creation request.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface FolderCreatePresent extends BasePresent{

    void onFolderCreated(FolderModel model);
}
