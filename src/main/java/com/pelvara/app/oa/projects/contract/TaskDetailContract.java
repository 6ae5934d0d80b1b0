package com.pelvara.app.oa.projects.contract;

import android.content.Intent;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.TaskDetail;

import java.util.ArrayList;

/**
 * 任务详情：加载任务和评论，完成、删除、点赞、收藏，修改截止时间，处理其他页面返回的修改
 */
public interface TaskDetailContract {

    interface TaskDetailPresenter {

        void loadTask(String taskId);

        void loadComments(String taskId);

        void completeTask(String taskId);

        void deleteTask(String taskId);

        void updateDueDate(String taskId, String dueDate);

        void likeTask(String taskId);

        void collectTask(String taskId);

        void refreshDetail();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 当前用户对任务的权限
         */
        int getStatusCode();

        String getTitle();

        String getContent();

        int getPriorityValue();

        long getProjectId();

        long getParentId();

        TaskDetail getTaskDetail();

        Long[] getPrincipalIds();

        ArrayList<BasicDetailModel.Liker> getLikeList();

        String getTaskStatus();

        boolean canEdit();

        void detachView();
    }
}
