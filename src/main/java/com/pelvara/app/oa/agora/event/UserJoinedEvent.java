package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.AgoraCallManager;

/**
 * Posted when a user joined the channel; joinTime is on the server clock.
 */
public class UserJoinedEvent {
    public final long userId;
    public final long joinTime;

    public UserJoinedEvent(long userId) {
        this.userId = userId;
        this.joinTime = SystemClock.elapsedRealtime() + AgoraCallManager.getInstance().getTimeOffset();
    }
}
