package com.pelvara.app.oa.projects.contract.subtask;

import com.pelvara.app.oa.projects.model.TaskDetail;

import java.util.List;

/**
 * 子任务列表：加载父任务的子任务，调整子任务顺序
 */
public interface SubTaskActions {

    void loadSubTasks(String parentId);

    void updateTaskOrder(List<TaskDetail> subTasks);

    /**
     * 第 position 个子任务的 id
     */
    String getTaskId(int position);

    long getProjectId();

    /**
     * 项目成员 id，新建子任务时可选为负责人
     */
    Long[] getProject();

    int getUserPermission();

    void destroy();
}
