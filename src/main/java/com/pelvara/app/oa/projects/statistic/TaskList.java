/*
 * Holds the rows of a task list as TaskItem entries built from TaskListItem data. Rows can be
 * appended, inserted, replaced from a TaskDetail, or detached into a single pending slot and later
 * restored. setItems() empties the pending slot, so a detached row can only be restored before the
 * next list load.
 */
package com.pelvara.app.oa.projects.statistic;

import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.sdk.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends Items {
    /**
     * One slot only: a second detachItem overwrites the first detached row, which is then lost.
     */
    public TaskItem pendingItem;
    public int pendingIndex = -1;
    public List<TaskItem> entries = new ArrayList<>();

    public void setItems(List<TaskListItem> dataList, boolean isClear) {
        // A null list changes nothing, not even the pending slot.
        if (dataList != null) {
            if (isClear) {
                entries.clear();
            }
            pendingItem = null;
            pendingIndex = -1;
            addItems(dataList);
        }
    }

    public int getCount() {
        return entries.size();
    }

    public Item getItem(int index) {
        if (index >= 0 && index < getCount()) {
            return entries.get(index);
        }
        // Any index outside 0..count-1 throws instead of returning null.
        throw new IndexOutOfBoundsException("index = " + index);
    }

    // Removes the entry and keeps it so that restorePending() can put it back.
    public void detachItem(int index) {
        // An out-of-range index throws from List.remove before the pending slot is changed.
        pendingItem = entries.remove(index);
        pendingIndex = index;
    }

    public int restorePending() {
        if (pendingItem != null) {
            // A saved index no longer inside the list appends at the end: pendingIndex 4 with 3
            // entries restores at index 3.
            int index = pendingIndex >= 0 && pendingIndex < entries.size() ? pendingIndex : entries.size();
            entries.add(index, pendingItem);
            pendingItem = null;
            pendingIndex = -1;
            return index;
        }
        return -1;
    }

    public void addItems(List<TaskListItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Each new row's id is the list size at the moment it is added, so adding two rows
                // to three existing ones gives ids 3 and 4.
                final long id = entries.size();
                TaskListItem item = items.get(i);
                entries.add(new TaskItem(id, 0, item, 8192));
            }
        }
    }

    public void insertItem(TaskListItem itemData, int position) {
        if (itemData != null) {
            // The row id is the insert position, not an appended count as in addItems.
            entries.add(position, new TaskItem(position, 0, itemData, 8192));
        }
    }

    public int updateItem(TaskDetail detail) {
        if (detail != null) {
            TaskListItem taskListItem = new TaskListItem();
            if (detail.project != null) {
                taskListItem.project = new TaskListItem.ProjectTitle();
                taskListItem.project.title = (detail.project == null) ? "" : detail.project.title;
            }
            taskListItem.id = NumberUtils.parseLong(detail.id);
            taskListItem.status = NumberUtils.parseLong(detail.status);
            // Assigned tasks get assignStatus 2, all others 0.
            if (TaskUtils.isAssigned(detail)) {
                taskListItem.assignStatus = 2;
            } else {
                taskListItem.assignStatus = 0;
            }
            taskListItem.childTask = detail.childTask;
            taskListItem.completedChildTask = detail.completedChildTask;
            taskListItem.fileAmount = detail.fileAmount;
            if (detail.dueDate != null) {
                // dueDate is copied only when present, otherwise it keeps the TaskListItem
                // default.
                taskListItem.dueDate = NumberUtils.parseLong(detail.dueDate);
            }
            taskListItem.priority = detail.priority;
            taskListItem.title = detail.title;
            taskListItem.userPermission = detail.getUserPermission();
            int position = -1;
            for (int i = 0; i < entries.size(); i++) {
                // Assumes every entry holds TaskListItem data; the first row with the same task id
                // is the one replaced.
                TaskListItem item = (TaskListItem) entries.get(i).getData();
                if (item.id == taskListItem.id) {
                    position = i;
                    break;
                }
            }
            // A task not in the list is not added; -1 is returned and the list stays unchanged.
            if (position != -1) {
                entries.remove(position);
                insertItem(taskListItem, position);
            }
            return position;
        }
        return -1;
    }
}
