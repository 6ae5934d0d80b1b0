/*
 * Row item wrapping one TaskListItem with its task id, position and row type. getData returns the
 * wrapped task typed as Object.
 */
package com.pelvara.app.oa.projects.statistic;

import com.pelvara.app.oa.projects.model.TaskListItem;

public class TaskItem extends Items.Item {

    private final long taskId;
    private final int position;
    private final TaskListItem task;
    private final int type;

    /**
     * Mutable, unlike the other fields, and changed only through setExpanded.
     */
    private boolean expanded;

    public TaskItem(long taskId, int position, TaskListItem task, int type) {
        this.taskId = taskId;
        this.position = position;
        this.task = task;
        this.type = type;
    }


    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getData() {
        return this.task;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
