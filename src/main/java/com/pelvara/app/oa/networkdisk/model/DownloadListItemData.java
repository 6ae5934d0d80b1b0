/*
 * Row of the download list: a CommonFileModel plus the running DownloadTask, its listener, a tag
 * returned through Taggable, and progress and speed values set by callers. from() copies a model's
 * file fields, and create() hands construction to a caller-supplied factory.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Taggable;
import com.lanritor.file.model.CommonFileModel;

/**
 * 下载中心，下载管理列表Item
 */
public class DownloadListItemData extends CommonFileModel implements Taggable {

    private DownloadTask mTask;
    private DownloadListener mDownloadListener;
    /**
     * Starts empty rather than null, so getTag returns "" until setTag is called.
     */
    private String mTag = "";
    private double progress;
    private int speed;

    public interface FactoryMethod<T, C> {
        T create(CommonFileModel model, C forDownloadTask);
    }


    /**
     * Only forwards to the factory; T and C are chosen by the caller, so the result need not be a
     * DownloadListItemData.
     */
    public static <T, C> T create(CommonFileModel model, FactoryMethod<T, C> factory, C needed) {
        return factory.create(model, needed);
    }

    public static DownloadListItemData from(CommonFileModel model) {
        DownloadListItemData obj = new DownloadListItemData();
        obj.name = model.name;
        obj.length = model.length;
        obj.url = model.url;
        obj.createdAt = model.createdAt;
        obj.id = model.id;
        obj.type = model.type;
        // Progress starts at 1.0 instead of the default 0; task, listener and speed stay unset.
        obj.progress = 1.0d;
        return obj;
    }

    public DownloadTask getTask() {
        return mTask;
    }

    public void setTask(DownloadTask task) {
        mTask = task;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
