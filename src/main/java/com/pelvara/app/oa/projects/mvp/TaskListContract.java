/*
 * Pairs the subtask list screen with its presenter. The presenter holds the task list, creates a
 * task by name, and answers name, count, id and id-array queries. The view refreshes the list and
 * the total and finished counts, and shows the create button.
 */
package com.pelvara.app.oa.projects.mvp;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.pelvara.app.oa.projects.model.TaskDetail;

import java.util.List;

public interface TaskListContract {

    interface SubTaskView extends LoadingView<SubTaskActions> {

        void showCreateTaskBtn();   //显示创建子任务view

        void refreshListView(List<TaskDetail> detailList); //刷新任务列表

        void setSubTask(int taskCount, int finishCount); //刷新累计、完成任务数

    }

    interface SubTaskActions extends SelectCallback {
        void setTaskList(List<TaskDetail> taskList);

        void createTask(@NonNull String taskName);

        /**
         * position indexes into the list given to setTaskList.
         */
        String getTaskName(int position);

        int getTaskCount();

        long getTaskId();

        Long[] getTaskIds();
    }
}
