package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;

/**
 * Posted when the outdoor config changes (a push from the server).
 */
public class LocationEvent {

    public OutdoorConfig config;

    public Object data;

    public LocationEvent(OutdoorConfig config) {
        this.config = config;
    }
}
