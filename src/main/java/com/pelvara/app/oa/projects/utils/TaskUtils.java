/*
 * Task helpers that forward the swipe status action to TaskPermissionUtils and check whether a
 * task's assignStatus equals the assigned value 2; a null task is not assigned.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.projects.model.TaskDetail;

/**
 * 任务工具
 */
public class TaskUtils {

    //已指派
    public static final int ASSIGN_STATUS_ASSIGNED = 2;

    public static int getStatusAction(int userFlag) {
        return TaskPermissionUtils.getStatusAction(userFlag);
    }

    public static boolean isAssigned(TaskDetail detail) {
        return detail != null && detail.assignStatus == ASSIGN_STATUS_ASSIGNED;
    }
}
