package com.pelvara.app.oa.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Posted with each volume report of the engine: the speakers heard and the mixed total volume.
 */
public class AudioVolumeEvent {
    public final IRtcEngineEventHandler.AudioVolumeInfo[] speakers;
    public final int totalVolume;

    public AudioVolumeEvent(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        this.speakers = speakers;
        this.totalVolume = totalVolume;
    }
}
