package com.pelvara.app.oa.work.model;

/**
 * Posted on the EventBus when an unread count or a badge changed; type names the counter (for
 * instance 12 notifications, 50 feed, 52 drafts, 55 new version, 80 questionnaires), subType and
 * count come with pushed counts.
 */
public class UnReadChangedEvent {
    public final int type;
    public final int subType;
    public final int count;

    public UnReadChangedEvent(int type) {
        this(type, 0, 0);
    }

    public UnReadChangedEvent(int type, int subType, int count) {
        this.type = type;
        this.subType = subType;
        this.count = count;
    }
}
