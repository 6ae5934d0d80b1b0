/*
 * Fluent builder that fills one DownloadFile and a listener, then hands both with the context to
 * DownloadService.download. Each setter forwards to the held file. build returns the same object,
 * so setters called after it still change what start sends.
 */
package com.pelvara.app.oa.file.model;

import android.content.Context;

import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;

public class DownloadFileWrapper {

    public DownloadFile file;
    public DownloadListener listener;
    public Context context;

    public DownloadFileWrapper(Context context) {
        // The file starts with an empty URL, so its name and directory defaults are worked out
        // here; url() later does not recompute the name, so set name() explicitly.
        file = new DownloadFile("");
        this.context = context;
    }

    public DownloadFileWrapper url(String url){
        file.setUrl(url);
        return this;
    }

    public DownloadFileWrapper name(String name){
        file.setName(name);
        return this;
    }

    public DownloadFileWrapper targetDir(String targetDir){
        file.setTargetDir(targetDir);
        return this;
    }

    public DownloadFileWrapper size(long size) {
        file.setSize(size);
        return this;
    }

    public DownloadFileWrapper id(String id) {
        file.setId(id);
        return this;
    }

    public DownloadFileWrapper key(String key) {
        file.setKey(key);
        return this;
    }

    public DownloadFileWrapper setDownloadListener(DownloadListener listener){
        this.listener = listener;
        return this;
    }

    public DownloadFileWrapper build(){
        return this;
    }

    public void start(){
        // Each call passes the same file and listener objects, with whatever values they hold at
        // that moment.
        DownloadService.download(context, file, listener);
    }
}
