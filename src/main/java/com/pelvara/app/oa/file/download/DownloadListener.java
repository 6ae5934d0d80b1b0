/*
 * Callbacks a download reports to: the finished file, progress as a fraction, or failure.
 */
package com.pelvara.app.oa.file.download;

import java.io.File;

public interface DownloadListener {

    void onDownloadSuccess(File file);

    void onDownloadProgressChange(double progress);

    void onDownloadFailure();

}
