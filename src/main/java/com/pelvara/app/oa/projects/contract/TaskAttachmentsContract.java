package com.pelvara.app.oa.projects.contract;

import android.support.annotation.NonNull;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 任务附件：加载任务的图片和文件，上传后加入，删除后重设
 */
public interface TaskAttachmentsContract {

    interface TaskAttachmentsActions {

        void loadTask(@NonNull String taskId);

        void addNewAttachments(@NonNull String taskId, List<CommonFileModel> attachments);

        void setAttachments(@NonNull String taskId, String[] attachments);

        void addAttachment(@NonNull String taskId, CommonFileModel model);

        List<CommonFileModel> getNewAttachments();

        String[] getAttachments();

        int getAttachmentCount();

        void detachView();
    }
}
