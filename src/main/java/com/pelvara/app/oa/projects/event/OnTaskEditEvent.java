/*
 * Carries an edited TaskDetail tagged as a custom-type edit or a detail edit; TaskListFragment
 * acts only on TASK_DETAIL.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

public class OnTaskEditEvent {

    public static final int TASK_CUSTOM_TYPE = 1;
    public static final int TASK_DETAIL = 2;

    public int type;
    public TaskDetail taskDetail;

    public OnTaskEditEvent(int type, TaskDetail taskDetail) {
        this.type = type;
        this.taskDetail = taskDetail;
    }
}
