package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;

/**
 * Answer of api/portal/wbg_app: the attendance service's own token and company for the signed-in
 * user, the server time (used to correct the device clock), whether the user manages attendance,
 * and whether the punch details are shown to the user. Cached under "cachekey_login".
 */
public class AttendanceLogin implements Serializable {

    private String access_token;
    private String company_id;
    private long timestamp;
    private boolean is_admin;
    private boolean show_info;

    public String getAccess_token() {
        return access_token;
    }

    public String getCompany_id() {
        return company_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isAdmin() {
        return is_admin;
    }

    public boolean ifShowInfo() {
        return show_info;
    }
}
