package com.pelvara.app.oa.agora.event;

/**
 * Posted when a user's microphone was muted or unmuted.
 */
public class UserMuteStateEvent {
    public final long userId;

    public UserMuteStateEvent(long userId) {
        this.userId = userId;
    }
}
