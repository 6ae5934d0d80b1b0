/*
 * Serializable result pairing two counts with a list of OutdoorListItem entries.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable {
    public int personCount;
    public int total;
    public List<OutdoorListItem> items;
}
