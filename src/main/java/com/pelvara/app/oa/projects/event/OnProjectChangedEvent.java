/*
 * Carries a project change notification whose type constant tells receivers which of the other
 * fields matter. Every constructor is private, so instances come only from the static factories,
 * and each factory sets type right after construction. Fields a factory doesn't pass keep their
 * defaults of 0 and false, so receivers should read only the fields that belong to the event's
 * type.
 */
package com.pelvara.app.oa.projects.event;

public class OnProjectChangedEvent {

    /**
     * One of the constants below; it stays 0 until a factory sets it.
     */
    public int type;             //消息类型
    public long projectId;       //项目id
    /**
     * Set only by the member factories; 0 for every other type.
     */
    public long memberId;        //成员id
    /**
     * True only when projectMemberRule is called with true; every other factory leaves it false.
     */
    public boolean bIsAdmin;     //用户角色


    public static final int PROJECT_CHANGED = 1;
    public static final int PROJECT_DELETED = 2;
    public static final int PROJECT_DETAIL_DESTORY = 3;
    public static final int PROJECT_LIST_CHANGED = 4;
    public static final int PROJECT_CREATE_NEWS = 5;
    public static final int PROJECT_MEMBER_RULE = 6;
    public static final int PROJECT_MEMBER_REMOVE = 7;
    public static final int PROJECT_MEMBER_UPDATE = 8;
    public static final int PROJECT_COPYED_BACK = 9;
    public static final int PROJECT_UPDATE_CUSTOM = 10;

    private OnProjectChangedEvent(long projectId) {
        this.projectId = projectId;
    }

    private OnProjectChangedEvent() {}

    /**
     * memberId arrives as a Long and is unboxed into the long field, so passing null throws a
     * NullPointerException.
     */
    private OnProjectChangedEvent(long projectId, Long memberId, boolean bIsAdmin) {
        this.projectId = projectId;
        this.memberId = memberId;
        this.bIsAdmin = bIsAdmin;
    }

    public static OnProjectChangedEvent projectChanged(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = PROJECT_CHANGED;
        return event;
    }

    public static OnProjectChangedEvent projectDeleted(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = PROJECT_DELETED;
        return event;
    }

    public static OnProjectChangedEvent projectDetailDestory() {
        // No project is attached to this event, so projectId is 0.
        OnProjectChangedEvent event = new OnProjectChangedEvent(0);
        event.type = PROJECT_DETAIL_DESTORY;
        return event;
    }

    public static OnProjectChangedEvent projectListChanged() {
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = PROJECT_LIST_CHANGED;
        return event;
    }

    public static OnProjectChangedEvent projectCreateNews(long projectId) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = PROJECT_CREATE_NEWS;
        return event;
    }

    public static OnProjectChangedEvent projectMemberRule(long projectId, Long memberId, boolean bIsAdmin) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, memberId, bIsAdmin);
        event.type = PROJECT_MEMBER_RULE;
        return event;
    }

    public static OnProjectChangedEvent projectRemoveMember(long projectId, Long memberId) {
        // A removal always reports bIsAdmin as false, whatever the member's role was.
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, memberId, false);
        event.type = PROJECT_MEMBER_REMOVE;
        return event;
    }

    public static OnProjectChangedEvent projectMemberUpdate(long projectId) {
        // memberId is passed as 0, so receivers get only the project id.
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId, 0l, false);
        event.type = PROJECT_MEMBER_UPDATE;
        return event;
    }

    public static OnProjectChangedEvent projectCopyedBack() {
        // Neither a project nor a member is attached, so only type is meaningful.
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = PROJECT_COPYED_BACK;
        return event;
    }

    /**
     * Builds a PROJECT_UPDATE_CUSTOM event for the given project and leaves memberId at 0.
     */
    public static OnProjectChangedEvent OnProjectUpdateCustomEvent(long projectId){
        OnProjectChangedEvent event = new OnProjectChangedEvent(projectId);
        event.type = PROJECT_UPDATE_CUSTOM;
        return event;
    }
}
