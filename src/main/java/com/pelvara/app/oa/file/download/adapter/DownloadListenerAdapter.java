package com.pelvara.app.oa.file.download.adapter;

import com.pelvara.app.oa.file.download.DownloadListener2;

public abstract class DownloadListenerAdapter implements DownloadListener2{

    @Override
    public void onDownloadProgressChange(double size) {

    }

    /**
     * Empty default so subclasses override only the callbacks they need; operate is passed through
     * unused here.
     */
    public void onProgress(double size, int operate) {

    }
}
