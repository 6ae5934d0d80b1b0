/*
 * Serializable filter of department, target, contact and type id lists, a time range, labels and a
 * title.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class ODSearchType implements Serializable {
    public List<Long> toDeparts;
    public List<Long> toIds;
    public List<Long> contactIds;
    public List<Long> outdoorType;
    public long startTime;
    public long endTime;
    public String mLabels;
    public String title;
}
