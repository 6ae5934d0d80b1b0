/*
 * Carries a task change notification, typed by one of the TYPE_ constants and built only through
 * the static factories over private constructors. Ids are kept as strings, and factories that take
 * fewer ids leave the rest null, so receivers must check which ids the type provides.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

public class OnTaskChangedEvent {

    public static final int TYPE_TASK_CHANGE = 1;
    public static final int TYPE_TASK_CREATE = 2;
    public static final int TYPE_TASK_DELETED = 3;
    public static final int TYPE_TASK_STATUS = 4;
    public static final int TYPE_TASK_SUB_CREATE = 5;


    public String projectId;    //项目id
    public String parentId;
    public String taskId;
    public int type;             //消息类型
    /**
     * None of the factories here fill taskDetail, so it stays null unless a sender assigns the
     * public field.
     */
    public TaskDetail taskDetail;


    /**
     * Chains to the three-argument constructor with null parent and task ids.
     */
    private OnTaskChangedEvent(String projectId) {
        this(projectId, null, null);
    }

    private OnTaskChangedEvent(String projectId, String parentId) {
        this(projectId, parentId, null);
    }

    private OnTaskChangedEvent(String projectId, String parentId, String taskId) {
        this.projectId = projectId;
        this.parentId = parentId;
        this.taskId = taskId;
    }

    public static OnTaskChangedEvent taskChangedEvent(String projectId, String parentId, String taskId) {
        OnTaskChangedEvent mEvent = new OnTaskChangedEvent(projectId, parentId, taskId);
        mEvent.type = TYPE_TASK_CHANGE;
        return mEvent;
    }

    public static OnTaskChangedEvent taskStatusEvent(String projectId, String parentId, String taskId) {
        OnTaskChangedEvent mEvent = new OnTaskChangedEvent(projectId, parentId, taskId);
        mEvent.type = TYPE_TASK_STATUS;
        return mEvent;
    }

    /**
     * Only the project id is carried, so parentId and taskId are null.
     */
    public static OnTaskChangedEvent taskCreatedEvent(String projectId) {
        OnTaskChangedEvent mEvent = new OnTaskChangedEvent(projectId);
        mEvent.type = TYPE_TASK_CREATE;
        return mEvent;
    }

    public static OnTaskChangedEvent taskSubCreatedEvent(String parentId){
        // The sub-task event has a null projectId; receivers can tell it apart only by parentId
        // and type.
        OnTaskChangedEvent mEvent = new OnTaskChangedEvent(null, parentId);
        mEvent.type = TYPE_TASK_SUB_CREATE;
        return mEvent;
    }

    public static OnTaskChangedEvent taskDeletedEvent(String projectId, String parentId) {
        // The deleted task's own id isn't carried, so taskId stays null.
        OnTaskChangedEvent mEvent = new OnTaskChangedEvent(projectId, parentId);
        mEvent.type = TYPE_TASK_DELETED;
        return mEvent;
    }
}
