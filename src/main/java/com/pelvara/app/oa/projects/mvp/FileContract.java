/*
 * Pairs the task attachments screen with its presenter. The presenter loads files from a URL,
 * gathers uploaded files and images under an id, and exposes them with a file count. The view
 * shows the file list, the image array, the add button or the empty state, and the last two depend
 * on a permission value.
 */
package com.pelvara.app.oa.projects.mvp;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public interface FileContract {

    interface TaskAttachmentsView extends LoadingView<FilePresenter> {
        void showAddFileBtn(int permission);    //显示附件view

        void showEmpty(int permission);  //该任务下无图片和文件时显示

        void setFiles(List<CommonFileModel> files);

        void setImages(String[] images);
    }

    interface FilePresenter extends SelectCallback {
        void loadFiles(@NonNull String url);

        void addFile(@NonNull String id, CommonFileModel commonFileModel);  //上传后刷新收集数据到列表

        void addFiles(@NonNull String id, List<CommonFileModel> models);  //上传后刷新收集数据到列表

        /**
         * Takes possibleTaskId, unlike the id parameter of addFile and addFiles.
         */
        void setImages(@NonNull String possibleTaskId, String[] images);  //上传后刷新收集数据到列表

        List<CommonFileModel> getFiles();

        int getFileCount();

        /**
         * Returns images as a String array, matching the view's setImages parameter.
         */
        String[] getImages();
    }
}
