package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

/**
 * Serializable record of one user's id, name, department and avatar, all strings.
 */
public class AttendanceUserItem implements Serializable {
    public String userid;
    public String name;
    public String department;
    public String avatar;
}
