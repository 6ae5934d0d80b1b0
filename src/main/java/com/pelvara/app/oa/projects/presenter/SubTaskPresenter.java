/*
 * Presents the sub tasks of a task. loadSubTasks fetches the task detail from TaskDataSource, and
 * showSubTask puts the child count, the completed value and the child list on the view.
 * updateTaskOrder sends the new order of child ids as JSON through moveChildTask. The getters pass
 * straight through to the data source. destroy releases the data source and clears the view, after
 * which callbacks skip the view.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.contract.subtask.SubTaskActions;
import com.pelvara.app.oa.projects.mvp.TaskListContract.SubTaskView;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子任务
 */

public class SubTaskPresenter implements SubTaskActions {

    /**
     * Released in destroy; the view is set to null at the same time.
     */
    private TaskDataSource taskRepository;
    /**
     * Null after destroy; isDetached tests it.
     */
    private SubTaskView view;
    /**
     * Used as the log tag for errors from loadSubTasks.
     */
    private String tag = "SubTaskPresenter";

    public SubTaskPresenter(@NonNull SubTaskView view, @NonNull TaskDataSource taskRepository) {
        this.taskRepository = taskRepository;
        this.view = view;
    }

    @Override
    public void loadSubTasks(String taskId) {
        try {
            // No request is sent once the presenter is detached.
            if (!isDetached()) {
                view.showLoading();

                taskRepository.loadDetail(taskId, new TaskDataSource.Callback<TaskDetail>() {
                    @Override
                    public void onSuccess(TaskDetail data) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            showSubTask(data);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        if (!isDetached()) {
                            view.dismissLoading();
                            AppHelper.showToast(message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    private void showSubTask(TaskDetail detail) {
        // Checks isDetached again, and ignores a null detail.
        if (!isDetached() && detail != null) {

            //初始化界面
            view.showCreateTaskBtn();

            //设置列表
            int size = detail.children == null ? 0 : detail.children.size();

            // The size is 0 when children is null; completedChildTask is passed as it stands.
            view.setSubTask(size, detail.completedChildTask);

            //刷新列表
            view.refreshListView(detail.children);
        }
    }

    @Override
    public int getUserPermission() {
        return taskRepository.getUserPermission();
    }

    @Override
    public long getProjectId() {
        return taskRepository.getProjectId();
    }

    @Override
    public Long[] getProject() {
        // Returns the data source's member ids.
        return taskRepository.getMemberIds();
    }

    @Override
    public String getTaskId(int position) {
        // position indexes the data source's child list, not the list held by the view.
        return taskRepository.getChildId(position);
    }

    @Override
    public void updateTaskOrder(List<TaskDetail> subTasks) {
        // Loading is shown with no detached check, so calling this after destroy throws.
        view.showLoading();

        // Builds {"taskChildIds": [...]} with the ids in subTasks order, each converted with
        // StringUtils.toLong.
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();

        for (TaskDetail detail : subTasks) {
            array.put(StringUtils.toLong(detail.id));
        }

        try {
            // If put throws, the error is only printed and the request is still sent with params
            // as they stand.
            params.put("taskChildIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            taskRepository.moveChildTask(params.toString(), new TaskDataSource.Callback() {
                @Override
                public void onSuccess(Object data) {
                    if (!isDetached()) {
                        view.dismissLoading();
                    }

                    // The success toast shows even when detached, because it uses AppHelper rather
                    // than the view.
                    AppHelper.showToast("操作成功");
                }

                @Override
                public void onError(String code, String message) {
                    AppHelper.showToast(message);
                    if (!isDetached()) {
                        view.dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDetached() {
        return this.view == null;
    }

    @Override
    public void destroy() {
        // Releases the data source and then clears the view; pending callbacks then only show
        // toasts.
        this.taskRepository.release();
        this.view = null;
    }
}
