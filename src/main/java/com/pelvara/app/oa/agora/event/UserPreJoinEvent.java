package com.pelvara.app.oa.agora.event;

import java.util.List;

/**
 * Posted when users were invited and are being rung: userIds (guests) and pendingIds (audience).
 */
public class UserPreJoinEvent {
    public final List<Long> userIds;
    public final List<Long> pendingIds;

    public UserPreJoinEvent(List<Long> userIds) {
        this(userIds, null);
    }

    public UserPreJoinEvent(List<Long> userIds, List<Long> pendingIds) {
        this.userIds = userIds;
        this.pendingIds = pendingIds;
    }
}
