/*
 * Pairs the task detail screen with its presenter. The view receives each piece of the task
 * separately: title, content, due date, priority, scope, reminder, principals and recipients,
 * receipt status, attachment count, creator, subtasks, likes, comments and the related customer
 * label. The presenter exposes the loaded TaskDetail and its fields, and it sends edits to
 * content, scope, detail, reminder and due date. handleActivityResult routes results from other
 * screens back into the presenter, so edits made elsewhere return through the same path.
 */
package com.pelvara.app.oa.projects.mvp;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface TaskDetailContract {

    /**
     * view
     */
    interface TaskDetailView extends LoadingView<TaskDetailPresenter> {

        void finishSelf();

        void executeOtherTask(); //关闭当前任务，跳转到子任务

        void setDueDate(String dueDate);

        void refreshComment(List<Comment> list);

        void like(boolean isLiked, long likerCount);    //设置喜欢view

        void setTaskDetailTitle(String title);

        void setTaskDetailContent(String content);

        void setTaskPriority(int priority);

        void setTaskScope(String scope);

        void setTaskRemind(String remind);

        void setResultData();

        void setTaskDetailAtScope(String scope, ArrayList<UserMeta> principal, ArrayList<UserMeta> recipient); //设置任务范围

        /**
         * Receives the receipt result text together with separate lists of users who have accepted
         * and who have not.
         */
        void setReceiptRequired(String result, ArrayList<UserMeta> accept,ArrayList<UserMeta> notAccept);   //设置回执

        void setTaskFile(int attachCount);

        void setCreateUser(String createName, String createTime);

        void setTypeTitle(String title1, String title2);

        void setSubTask(int taskCount, int completedCount);

        /**
         * Takes accepted and not-accepted users as separate lists, together with a minSize int.
         */
        void setTaskPrincipal(List<UserMeta> accepts, List<UserMeta> notAccepts, int minSize);

        void setBtnStatus();

        void refreshMenu();

        void setRelateCustom(String label, int visible);    //设置关联的客户名称
    }

    interface TaskDetailPresenter extends SelectCallback {
        void setTypeTitle(@NonNull String projectName, @NonNull String taskName);

        void setTaskTitle(@NonNull String title);

        /**
         * Returns boxed Long values, in the same form as the other contracts' id-array getters.
         */
        Long[] getMemberIds();

        long getProjectId();

        void updateContent(@NonNull String content);

        void updateScope(@NonNull String scope);

        long getTaskId();

        void setDone(); //若将负责人收回员工自己，修改该任务为完成状态

        void updateDetail(@NonNull String detail);

        void updateRemind(@NonNull String remindTime);

        void updateDueDate(@NonNull String dueDate);

        TaskDetail getTaskDetail();

        String getTaskTitle();

        String getTaskContent();

        int getTaskStatus();

        /**
         * Likers come back as ArrayList of BasicDetailModel.Liker, alongside isLiked for the
         * current user.
         */
        ArrayList<BasicDetailModel.Liker> getLikers();

        boolean isLiked();

        String getCreateUser();

        int getPriority();  //返回优先级

        /**
         * Takes the raw requestCode, resultCode and Intent, so the presenter decides which screen
         * each result came from.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data); //处理onActivity返回数据
    }
}
