package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.AgoraCallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when users left the channel; reason is a LogInfo type, endChannel says the conference is
 * over for this user, time is on the server clock. audience: the users were audience members.
 */
public class UserRemoveEvent {
    public final List<Long> userIds;
    public final int reason;
    public final boolean endChannel;
    public final boolean audience;
    public final long time;

    public UserRemoveEvent(long userId, int reason, boolean endChannel) {
        this(userId, reason, endChannel, false);
    }

    public UserRemoveEvent(long userId, int reason, boolean endChannel, boolean audience) {
        this(single(userId), reason, endChannel, audience);
    }

    public UserRemoveEvent(List<Long> userIds, int reason, boolean endChannel) {
        this(userIds, reason, endChannel, false);
    }

    private UserRemoveEvent(List<Long> userIds, int reason, boolean endChannel, boolean audience) {
        this.userIds = userIds;
        this.reason = reason;
        this.endChannel = endChannel;
        this.audience = audience;
        this.time = SystemClock.elapsedRealtime() + AgoraCallManager.getInstance().getTimeOffset();
    }

    private static List<Long> single(long userId) {
        List<Long> ids = new ArrayList<>();
        ids.add(userId);
        return ids;
    }
}
