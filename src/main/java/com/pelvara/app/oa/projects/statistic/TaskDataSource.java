/*
 * Contract for loading and changing one task and reading its fields, with results delivered
 * asynchronously through Callback as either a value or an error code and message.
 */
package com.pelvara.app.oa.projects.statistic;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public interface TaskDataSource {
    /**
     * Exactly one of the two methods is expected per request; onError carries the server's code
     * and message.
     */
    interface Callback<T> {
        void onSuccess(final T models);

        void onError(final String code, final String msg);
    }

    void loadDetail(@NonNull final String taskId, @NonNull final Callback<TaskDetail> callback) throws Exception;

    void loadComments(@NonNull final String taskId, @NonNull final Callback<List<Comment>> callback) throws Exception;

    void updateStatus(@NonNull final String taskId, @NonNull final Callback<TaskDetail> callback) throws Exception;

    void deleteTask(@NonNull final String taskId, @NonNull final Callback<TaskDetail> callback) throws Exception;

    void updateTask(@NonNull final String taskId, @NonNull final Callback<TaskDetail> callback) throws Exception;

    void moveChildTask(@NonNull final String taskId, @NonNull final Callback callback) throws Exception;

    /**
     * After this, field getters return defaults instead of the dropped task's values.
     */
    void release();

    TaskDetail getDetail();

    int getUserPermission();

    long getProjectId();

    long getParentId();

    String getTitle();

    String getContent();

    int getPriority();

    Long[] getMemberIds();

    /**
     * Returns null when no child exists at that position.
     */
    String getChildId(int position);

    boolean removeAttachment(@NonNull final String taskId, CommonFileModel fileModel);
}
