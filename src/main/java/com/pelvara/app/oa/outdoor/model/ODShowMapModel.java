/*
 * Serializable map-display payload: an AMap LatLng, place and POI text, titles, leave-exception
 * values and a map vendor code.
 */
package com.pelvara.app.oa.outdoor.model;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class ODShowMapModel implements Serializable {
    public LatLng latLng;
    public String place;
    public int type;
    public String title;
    public String titleWarn;
    public String poi;
    public int leaveException;
    public String leaveExceptionDistance;
    public int mapVendor;
}
