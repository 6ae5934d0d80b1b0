/*
 * Presents a task's attachments: it loads the task through a TaskDataSource, then fills the view
 * from the detail object that source keeps. Edits write a new image array or file list into that
 * shared detail, then call updateTask with the id. On success updateTask refreshes the view and
 * posts a task-changed event on the EventBus. Callbacks check isDetached before touching the view,
 * because detachView releases the data source and drops the view while a request may still be
 * pending.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.contract.TaskAttachmentsContract.TaskAttachmentsActions;
import com.pelvara.app.oa.projects.mvp.FileContract.TaskAttachmentsView;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class TaskAttachmentsPresenter implements TaskAttachmentsActions {

    private TaskAttachmentsView view;
    private TaskDataSource taskModel;

    public TaskAttachmentsPresenter(@NonNull TaskAttachmentsView view,
                                    @NonNull TaskDataSource model) {
        this.view = view;
        this.taskModel = model;
    }

    @Override
    public void loadTask(@NonNull String taskId) {
        // Exceptions thrown while the request is started are logged with their stack trace and not
        // rethrown, so the caller never sees them.
        try {
            if (!isDetached()) {
                view.showLoading();
                // The loading indicator and the request happen only while attached, and both
                // callbacks check again because the view may be gone by the time the result
                // arrives.
                taskModel.loadDetail(taskId, new TaskDataSource.Callback<TaskDetail>() {
                    @Override
                    public void onSuccess(TaskDetail taskDetail) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            // The TaskDetail argument is not read here; refreshView reads the
                            // detail back from the data source.
                            refreshView();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            AppHelper.showToast(message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateTask(@NonNull final String taskId) {
        try {
            // The AppHelper progress dialog is shown even when the view is detached; refreshView
            // still skips the view in that case.
            AppHelper.showProgress(null);
            taskModel.updateTask(taskId, new TaskDataSource.Callback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail taskDetail) {
                    AppHelper.dismissProgress();
                    refreshView();
                    // Project and parent ids are sent as their decimal text, e.g. a project id of
                    // 12 becomes "12".
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(taskModel.getProjectId()
                            + "", taskModel.getParentId() + "", taskId));
                }

                @Override
                public void onError(String errorCode, String message) {
                    AppHelper.dismissProgress();
                    AppHelper.showToast(message);
                }
            });
        } catch (Exception e) {
            Logger.error("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addNewAttachments(@NonNull String taskId, List<CommonFileModel> attachments) {
        // Replaces the detail's file list in place, so updateTask then runs with the edited
        // detail.
        taskModel.getDetail().newAttachments = attachments;
        updateTask(taskId);
    }

    @Override
    public void setAttachments(@NonNull String taskId, String[] attachments) {
        taskModel.getDetail().attachments = attachments;
        updateTask(taskId);
    }

    @Override
    public void addAttachment(@NonNull String taskId, CommonFileModel model) {
        // The task is updated only when the data source's removeAttachment call returns true;
        // otherwise a toast reports a bad attachment format and no update is made.
        if (taskModel.removeAttachment(taskId, model)) {
            updateTask(taskId);
        } else {
            AppHelper.showToast("附件格式有误!");
        }
    }

    public void refreshView() {
        if (!isDetached()) {
            view.showAddFileBtn(getAttachmentCount());
            view.setImages(getAttachments());
            view.setFiles(getNewAttachments());
            // Counts both kinds of attachment, e.g. 2 files and an array of 3 images give 5; a
            // null array adds nothing.
            int limitCount;
            limitCount = getNewAttachments().size();
            if (getAttachments() != null) {
                limitCount = limitCount + getAttachments().length;
            }
            view.showEmpty(limitCount);
        }
    }

    @Override
    public List<CommonFileModel> getNewAttachments() {
        // Creates and stores an empty list when none exists, so callers never get null and items
        // they add go into the detail's own list.
        if (taskModel.getDetail().newAttachments == null) {
            taskModel.getDetail().newAttachments = new ArrayList<>();
        }
        return taskModel.getDetail().newAttachments;
    }

    @Override
    public String[] getAttachments() {
        return taskModel.getDetail().attachments;
    }

    @Override
    public int getAttachmentCount() {
        // Passes the data source's user permission value, which refreshView hands to
        // showAddFileBtn.
        return taskModel.getUserPermission();
    }


    public boolean isDetached() {
        return view == null;
    }

    @Override
    public void detachView() {
        // Releases the data source first, then nulls the view; after that, callbacks that check
        // isDetached leave the view alone.
        taskModel.release();
        view = null;
    }
}
