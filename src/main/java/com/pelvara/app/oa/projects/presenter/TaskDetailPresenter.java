/*
 * Drives the task detail screen: it loads a task and its comments through a TaskDataSource and
 * binds the returned TaskDetail into the view. Edits from other screens arrive through
 * onActivityResult. They are written into the detail object the data source keeps, then pushed
 * with updateTask, which rebinds the view and posts an OnTaskChangedEvent on the EventBus.
 * Completion, deletion and likes follow the same shape: a request, a progress dialog or toast, and
 * an EventBus post. Getters read straight from the data source. Callbacks check isDetached because
 * detachView can run while a request is pending.
 */
package com.pelvara.app.oa.projects.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.projects.contract.TaskDetailContract;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class TaskDetailPresenter implements TaskDetailContract.TaskDetailPresenter {

    private com.pelvara.app.oa.projects.mvp.TaskDetailContract.TaskDetailView view;
    private TaskDataSource taskModel;
    private String tag = "TaskDetailPresenter";

    public TaskDetailPresenter(@NonNull com.pelvara.app.oa.projects.mvp.TaskDetailContract.TaskDetailView view,
                               @NonNull TaskDataSource model) {
        this.view = view;
        this.taskModel = model;
    }

    @Override
    public void loadTask(final String taskId) {
        try {
            if (!isDetached()) {
                view.showLoading();
                // A detached presenter skips the request entirely; otherwise the view shows
                // loading until either callback dismisses it.
                taskModel.loadDetail(taskId, new TaskDataSource.Callback<TaskDetail>() {
                    @Override
                    public void onSuccess(TaskDetail taskDetail) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            bindTaskDetail(taskDetail);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            AppHelper.showToast(message);
                            // The two error groups are separate checks. A code in the first group
                            // just closes the screen, and a code in the second group also deletes
                            // the cached detail and sets result data first. Any other code only
                            // shows the toast message.
                            if (TextUtils.equals(errorCode, "40002") || TextUtils.equals(errorCode, "40017")) {
                                view.finishSelf();
                            }
                            // the task is no longer available: drop its cached detail and close
                            if (TextUtils.equals(errorCode, "40012") || TextUtils.equals(errorCode, "60005")
                                    || TextUtils.equals(errorCode, "60000")
                                    || TextUtils.equals(errorCode, "60026")
                                    || TextUtils.equals(errorCode, "60001")) {
                                // The cached entry is identified by the task id together with the
                                // type string "103", the same type value used for likes and
                                // ReferenceInfo below.
                                WorkDetailsDao.getInstance().deleteDetail(taskId,
                                        String.valueOf(103));
                                view.setResultData();
                                view.finishSelf();
                            }
                        }
                    }

                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; they are logged with
            // the stack trace and not rethrown.
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadComments(String taskId) {
        try {
            // The error callback does not check isDetached, so its toast is shown even after the
            // view is gone.
            taskModel.loadComments(taskId, new TaskDataSource.Callback<List<Comment>>() {
                @Override
                public void onSuccess(List<Comment> comments) {
                    if (!isDetached()) {
                        view.refreshComment(comments);
                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    AppHelper.showToast(message);
                }
            });
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void completeTask(final String taskId) {
        try {
            AppHelper.showProgress(null);
            // On success the screen is not rebound here; the new detail travels only inside the
            // posted status event.
            taskModel.updateStatus(taskId, new TaskDataSource.Callback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail taskDetail) {
                    AppHelper.dismissProgress();
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskStatusEvent(taskModel.getProjectId() +
                            "", taskModel.getParentId() + "", taskId);
                    event.taskDetail = taskDetail;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onError(String errorCode, String message) {
                    AppHelper.dismissProgress();
                    AppHelper.showToast(message);
                    // For these two codes the task is reloaded through loadTask, which rebinds the
                    // screen if it is still attached.
                    if (TextUtils.equals(errorCode, "40014") || TextUtils.equals(errorCode, "40015")) {
                        loadTask(taskId);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void deleteTask(String taskId) {
        try {
            AppHelper.showProgress(null);
            taskModel.deleteTask(taskId, new TaskDataSource.Callback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail taskDetail) {
                    AppHelper.dismissProgress();
                    // The deleted event carries no task id, only the project and parent ids as
                    // text plus the returned detail.
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskDeletedEvent(taskModel.getProjectId()
                            + "", taskModel.getParentId() + "");
                    event.taskDetail = taskDetail;
                    EventBus.getDefault().post(event);
                    // The event is posted before the detached check, so it goes out even when this
                    // screen is already gone; only closing the screen needs the view.
                    if (!isDetached()) {
                        view.finishSelf();
                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    AppHelper.dismissProgress();
                    AppHelper.showToast(message);
                }
            });
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateDueDate(String taskId, String dueDate) {
        // The due date is written into the data source's cached detail in place; updateTask is
        // then called with just the id.
        taskModel.getDetail().dueDate = dueDate;
        updateTask(taskId);
    }

    public void updateTask(@NonNull final String taskId) {
        try {
            // No progress dialog is shown here. On success bindTaskDetail rebinds the view,
            // returning early when detached, and an event carrying the new detail is posted.
            taskModel.updateTask(taskId, new TaskDataSource.Callback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail taskDetail) {
                    bindTaskDetail(taskDetail);
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskChangedEvent(taskModel.getProjectId()
                            + "", taskModel.getParentId() + "", taskId);
                    event.taskDetail = taskDetail;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onError(String errorCode, String message) {
                    AppHelper.showToast(message);
                }
            });
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    private void bindTaskDetail(TaskDetail taskDetail) {
        if (!isDetached()) {
            // A null detail leaves the view unchanged.
            if (taskDetail == null) {
                return;
            }
            // The header name comes from the parent when the model has a parent id, otherwise from
            // the project. For example, parent id 0 and project id 7 use project.title, and both
            // being 0 leaves it empty.
            String projectName = "";
            if (getParentId() != 0) {
                projectName = taskDetail.parent.title;
            } else if (getProjectId() != 0) {
                projectName = taskDetail.project.title;
            }
            String taskBoard = "";
            if (taskDetail.taskBoard != null) {
                taskBoard = taskDetail.taskBoard.title;
            }
            view.setTypeTitle(projectName, taskBoard);
            view.setTaskDetailTitle(taskDetail.title);
            view.setTaskDetailContent(taskDetail.content);
            view.setBtnStatus();
            view.refreshMenu();
            view.setTaskPriority(taskDetail.priority);
            // The attachment figure is images plus files, e.g. 3 images and 2 files give 5; a null
            // array or list counts as 0.
            int imageCount = 0;
            int fileCount = 0;
            if (taskDetail.attachments != null) {
                imageCount = taskDetail.attachments.length;
            }
            if (taskDetail.newAttachments != null) {
                fileCount = taskDetail.newAttachments.size();
            }
            view.setTaskFile(imageCount + fileCount);
            view.setDueDate(taskDetail.dueDate);

            int customerSize = 0;
            String customerName = null;
            // A customer name is shown only when exactly one customer is related; with 3 customers
            // the name stays null and only the count 3 is passed.
            if (taskDetail.relate != null && !taskDetail.relate.isEmpty("customer")) {
                List<AssociateData> data = taskDetail.relate.getData("customer");
                customerSize = data.size();
                if (customerSize == 1) {
                    customerName = data.get(0).title;
                }
            }

            view.setRelateCustom(customerName, customerSize);
            // The reminder count is passed as text and the like count string is parsed to a long.
            // The liked state is checked against the signed-in account's user id.
            view.setTaskRemind(String.valueOf(taskDetail.taskRemindCount));
            view.like(TaskPermissionUtils.isLiked(taskDetail, Account.getInstance().getUserId()),
                    StringUtils.toLong(taskDetail.likeCount));

            int childSize = 0;
            if (taskDetail.children != null) {
                childSize = taskDetail.children.size();
            }
            view.setSubTask(childSize, taskDetail.completedChildTask);
            // The total passed is the length of principalIds, given alongside the completed and
            // uncompleted principal info.
            view.setTaskPrincipal(taskDetail.completedPrincipalIdsInfo,
                    taskDetail.uncompletedPrincipalIdsInfo, taskDetail.principalIds.length);
            view.setTaskScope(TaskPermissionUtils.getScope(taskDetail).toString());
            view.setCreateUser(taskDetail.getCreatedByName(), taskDetail.createdAt);
            view.setTaskDetailAtScope(taskDetail.content, taskDetail.atScopeInfo,
                    taskDetail.atGroupInfo);
            view.setReceiptRequired(taskDetail.receiptRequired, taskDetail.readReceiptInfo,
                    taskDetail.unreadReceiptInfo);
            view.executeOtherTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. 4098 and 4100 need no intent data, while 4102, 4103
        // and 4104 return early on a null intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4098) {
                loadTask(taskModel.getDetail().id);
            } else if (requestCode == 4100) {
                loadComments(taskModel.getDetail().id);
                loadTask(taskModel.getDetail().id);
            } else {
                if (data == null) return;
                if (requestCode == 4102) {
                    String result = data.getStringExtra("request_text");
                    boolean isEdit = data.getBooleanExtra("is_edit", false);
                    if (isEdit) {
                        // An edited title that is null or empty is rejected with a toast and not
                        // saved; a result with is_edit false is ignored.
                        if (TextUtils.isEmpty(result)) {
                            AppHelper.showToast("任务标题不能为空");
                        } else {
                            taskModel.getDetail().title = result;
                            updateTask(taskModel.getDetail().id);
                        }
                    }
                } else if (requestCode == 4103) {
                    String result = data.getStringExtra("request_text");
                    boolean isEdit = data.getBooleanExtra("is_edit", false);
                    if (isEdit) {
                        // Unlike the title, edited content is saved even when empty.
                        taskModel.getDetail().content = result;
                        updateTask(taskModel.getDetail().id);
                    }
                } else if (requestCode == 4104) {
                    String result = data.getStringExtra("single_select_id_key");
                    // The selected id string is parsed with StringUtils.toInt and stored as the
                    // priority before the update.
                    taskModel.getDetail().priority = StringUtils.toInt(result);
                    updateTask(taskModel.getDetail().id);
                }
            }
        }
    }

    @Override
    public int getStatusCode() {
        // Returns the data source's user permission value.
        return taskModel.getUserPermission();
    }

    @Override
    public String getTitle() {
        return taskModel.getTitle();
    }

    @Override
    public String getContent() {
        return taskModel.getContent();
    }

    @Override
    public int getPriorityValue() {
        return taskModel.getPriority();
    }

    @Override
    public long getProjectId() {
        return taskModel.getProjectId();
    }

    @Override
    public long getParentId() {
        return taskModel.getParentId();
    }

    @Override
    public TaskDetail getTaskDetail() {
        return taskModel.getDetail();
    }

    @Override
    public void likeTask(final String taskId) {
        // The current liked state, worked out from the cached detail and the signed-in user's id,
        // is passed to LikeUtils with this task id and type "103".
        LikeUtils.setLiked(AppHelper.getTopActivity(), TaskPermissionUtils.
                        isLiked(taskModel.getDetail(), Account.getInstance().getUserId()), taskId,
                Integer.toString(103), new LikeUtils.LikeListener() {
                    @Override
                    public void onLikeChanged(String id, boolean isLike) {
                        if (!isDetached()) {
                            // The count is adjusted locally for immediate display. A like adds
                            // one, e.g. "5" becomes 6; an unlike subtracts one but never goes
                            // below 0.
                            long likeCount = StringUtils.
                                    toLong(taskModel.getDetail().likeCount);
                            if (isLike) {
                                likeCount = likeCount + 1;
                            } else {
                                if (likeCount > 0) {
                                    likeCount = likeCount - 1;
                                } else {
                                    likeCount = 0;
                                }
                            }
                            view.like(isLike, likeCount);
                            AppHelper.showToastRes(isLike ? R.string.like_success : R.string.unliked);
                            // After the view update and toast, a ReferenceInfo for type "103" is
                            // posted and the task is reloaded, which rebinds the view from the
                            // freshly loaded detail.
                            EventBus.getDefault().post(new ReferenceInfo(String.valueOf(103), -1));
                            loadTask(taskId);
                        }
                    }
                });
    }

    @Override
    public Long[] getPrincipalIds() {
        return taskModel.getMemberIds();
    }

    @Override
    public ArrayList<BasicDetailModel.Liker> getLikeList() {
        return taskModel.getDetail().likeList;
    }

    @Override
    public void collectTask(String taskId) {
        // The array has one slot per principal, each filled with that principal's id as text.
        String[] principalIds = new String[taskModel.getDetail().principalIds.length];
        for (int i = 0; i < principalIds.length; i++) {
            principalIds[i] = String.valueOf(taskModel.getDetail().principalIds[i]);
        }
        // Collects the task with its creator id, title, principal id strings and due date; the
        // second argument is passed as null.
        CollectionUtil.collectTask(AppHelper.getTopActivity(), null, taskId,
                taskModel.getDetail().createdById, taskModel.getDetail().title, principalIds,
                taskModel.getDetail().dueDate);
    }

    @Override
    public String getTaskStatus() {
        return taskModel.getDetail().status;
    }

    @Override
    public boolean canEdit() {
        return TaskPermissionUtils.canEdit(taskModel.getDetail());
    }

    @Override
    public void refreshDetail() {
        // Rebinds the view from the cached detail without making any request.
        bindTaskDetail(taskModel.getDetail());
    }

    public boolean isDetached() {
        return view == null;
    }

    @Override
    public void detachView() {
        // Releases the data source before dropping the view; afterwards, callbacks that check
        // isDetached do nothing to the view.
        taskModel.release();
        view = null;
    }
}
