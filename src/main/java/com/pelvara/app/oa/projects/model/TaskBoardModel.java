/*
 * A task board with an id, title, sequence number and owning project id, whose task list is
 * exposed through Page's getData and setData.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskBoardModel implements Page<TaskDetail>, Serializable {

    public long id;
    public String title;
    public int sequence;
    public long projectId;

    public List<TaskDetail> tasks = new ArrayList<>();

    public TaskBoardModel() {
    }

    /**
     * Copies the scalar fields; with copyData the new list gets the same TaskDetail objects, so
     * the lists are separate but the tasks are shared, and a null source list leaves tasks empty.
     */
    public TaskBoardModel(TaskBoardModel model, boolean copyData) {
        this.id = model.id;
        this.title = model.title;
        this.sequence = model.sequence;
        this.projectId = model.projectId;
        if (copyData && model.getData() != null) {
            this.tasks.addAll(model.getData());
        }
    }

    @Override
    public List<TaskDetail> getData() {
        return tasks;
    }

    @Override
    public void setData(List<TaskDetail> data) {
        // Swaps the reference without copying, so tasks may become null or the caller's own list.
        tasks = data;
    }
}
