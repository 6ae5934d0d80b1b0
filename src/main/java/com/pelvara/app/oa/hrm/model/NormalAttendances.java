package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of normal attendance entries, with a total kept apart from the list.
 */
public class NormalAttendances implements Serializable {
    public int total;
    public List<NormalAttendanceItem> items;
}
