package com.pelvara.design.widget.calendar.model;

/**
 * A task shown in the calendar's day list. Two models are equal when all their fields are.
 */
public class TaskModel {

    public String id;
    public String title;
    public int priority;
    public int childTask;
    public int completedChildTask;
    /** Due time in epoch milliseconds, as text; empty for none. */
    public String dueDate;
    public int fileAmount;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskModel)) {
            return false;
        }
        TaskModel other = (TaskModel) o;
        return priority == other.priority && childTask == other.childTask
                && completedChildTask == other.completedChildTask && fileAmount == other.fileAmount
                && same(id, other.id) && same(title, other.title) && same(dueDate, other.dueDate);
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (dueDate == null ? 0 : dueDate.hashCode());
        return 31 * result + priority;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
