package com.pelvara.app.oa.agora.event;

/**
 * Posted when the conference has to end on this device; code 1: a regular phone call took over.
 */
public class ChannelEndEvent {
    public final int code;

    public ChannelEndEvent(int code) {
        this.code = code;
    }
}
