package com.pelvara.app.oa.agora.event;

/**
 * Posted when a user turned the video stream on or off.
 */
public class UserLeftEvent {
    public final long userId;

    public UserLeftEvent(long userId) {
        this.userId = userId;
    }
}
