package com.pelvara.app.oa.agora.event;

/**
 * Posted about a request to join a video conference; channelId holds the user the mode is about.
 * mode 0: applied, 1: handled, 2: dispatched by the creator, 3: refused, 4: pre-joined.
 */
public class UserChannelInfo {
    public final long channelId;
    public final int mode;

    public UserChannelInfo(long channelId, int mode) {
        this.channelId = channelId;
        this.mode = mode;
    }
}
