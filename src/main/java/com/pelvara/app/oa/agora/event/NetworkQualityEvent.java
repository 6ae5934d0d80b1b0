package com.pelvara.app.oa.agora.event;

/**
 * Posted with a quality report of the engine; type 1: network quality, 2: audio quality of a
 * remote stream. quality follows the engine's scale (1 excellent ... 6 down).
 */
public class NetworkQualityEvent {
    public final int type;
    public final int uid;
    public final int quality;

    public NetworkQualityEvent(int type, int uid, int quality) {
        this.type = type;
        this.uid = uid;
        this.quality = quality;
    }
}
