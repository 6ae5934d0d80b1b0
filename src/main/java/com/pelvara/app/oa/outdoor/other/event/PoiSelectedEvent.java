package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * Posted when a place is picked from the search results of the chat location screen.
 */
public class PoiSelectedEvent {

    public PoiData poiData;

    public PoiSelectedEvent(PoiData poiData) {
        this.poiData = poiData;
    }
}
