package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of overtime items, with a total and an updatedAt timestamp.
 */
public class OverTimeAttendances implements Serializable {
    public int total;
    public List<OverTimeItem> items;
    public long updatedAt;
}
