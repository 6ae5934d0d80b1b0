/*
 * Receives a holder whose status changed; TransmissionListView implements it and passes itself to
 * each holder.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

public interface TransmissionStatusListener {
    void statusChange(UploadItemHolder uploadItemHolder);
}
