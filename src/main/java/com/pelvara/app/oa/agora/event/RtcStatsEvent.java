package com.pelvara.app.oa.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Posted with the engine's periodic call statistics.
 */
public class RtcStatsEvent {
    public final IRtcEngineEventHandler.RtcStats stats;

    public RtcStatsEvent(IRtcEngineEventHandler.RtcStats stats) {
        this.stats = stats;
    }
}
