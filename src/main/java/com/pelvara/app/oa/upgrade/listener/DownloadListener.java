/*
 * Download callbacks: progress against a maximum, then the finished file or the failing URL and
 * exception.
 */
package com.pelvara.app.oa.upgrade.listener;

import java.io.File;

public interface DownloadListener {

    /**
     * 进度变化
     */
    void onProgressChange(int max, int progress);

    void onDownloadSuccess(final File file);

    void onDownloadFailed(final String fileUrl, final Exception ex);

}
