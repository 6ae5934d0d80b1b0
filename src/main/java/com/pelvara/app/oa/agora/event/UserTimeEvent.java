package com.pelvara.app.oa.agora.event;

/**
 * Posted about a raised hand; status 0: raised, 1: put down or promoted, 2: refused.
 */
public class UserTimeEvent {
    public final long userId;
    public final int status;

    public UserTimeEvent(long userId, int status) {
        this.userId = userId;
        this.status = status;
    }
}
