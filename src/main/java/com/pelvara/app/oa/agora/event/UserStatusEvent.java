package com.pelvara.app.oa.agora.event;

/**
 * Posted when the first video frame of a user was decoded.
 */
public class UserStatusEvent {
    public final long userId;
    public final int width;
    public final int height;

    public UserStatusEvent(int userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }
}
