/*
 * Callback through which UploadService passes each changed UploadFiles record to its client.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import com.pelvara.app.oa.file.model.UploadFiles;

public interface UploadStatusListener {
    /**
     * 回调状态监听事件
     */
    public void onStatusChanged(UploadFiles uploadFiles);
}
