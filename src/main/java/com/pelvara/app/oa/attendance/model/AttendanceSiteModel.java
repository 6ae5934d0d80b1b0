/*
 * Public-field container for a company's attendance sites, each with coordinates, an allowed
 * distance kept as text, and a name.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceSiteModel implements Serializable {
    public String code;
    public String company_id;
    public String total_count;
    public String status;
    public List<SiteModel> site_list;

    /**
     * This is a non-static inner class, so each instance needs an enclosing AttendanceSiteModel.
     */
    public class SiteModel implements Serializable {
        public String id;
        public double longitude;
        public double latitude;
        public String allow_distance;
        public String utime;
        public String site;

    }
}
