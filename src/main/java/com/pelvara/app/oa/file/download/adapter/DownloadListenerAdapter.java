/*
 * Abstract listener base whose two progress callbacks do nothing, so a subclass overrides only the
 * ones it uses.
 */
package com.pelvara.app.oa.file.download.adapter;

import com.pelvara.app.oa.file.download.DownloadListener;

public abstract class DownloadListenerAdapter implements DownloadListener{

    @Override
    public void onDownloadProgressChange(double size) {

    }

    public void onProgress(double size, int operate) {

    }
}
