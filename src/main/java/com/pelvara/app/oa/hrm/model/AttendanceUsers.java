package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of attendance users, with a total kept apart from the list.
 */
public class AttendanceUsers implements Serializable {
    public int total;
    public List<AttendanceUserItem> items;
}
