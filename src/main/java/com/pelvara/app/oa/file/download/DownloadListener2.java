package com.pelvara.app.oa.file.download;

import java.io.File;

/**
 * Callbacks are delivered on the handler's thread.
 */
public interface DownloadListener2 {

    void onDownloadSuccess(File file);

    void onDownloadProgressChange(double progress);

    void onDownloadFailure();

}
