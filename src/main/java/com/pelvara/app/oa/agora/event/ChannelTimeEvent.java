package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.AgoraCallManager;

/**
 * Posted when the channel's roles were synced with the server: status 14 asks for a full refresh,
 * other statuses (LogInfo types) are logged for the id in startTime at recordTime (server clock).
 */
public class ChannelTimeEvent {
    public final long startTime;
    public final int status;
    public final long recordTime;

    public ChannelTimeEvent(int status) {
        this(0, status);
    }

    public ChannelTimeEvent(long startTime, int status) {
        this.startTime = startTime;
        this.status = status;
        this.recordTime = SystemClock.elapsedRealtime() + AgoraCallManager.getInstance().getTimeOffset();
    }
}
