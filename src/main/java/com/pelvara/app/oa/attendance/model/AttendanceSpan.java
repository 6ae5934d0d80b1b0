/*
 * Data for one attendance span: the last punch, a location with allowed distance, a WiFi-or-GPS
 * mode string, and lists of allowed WiFi networks, places and work intervals.
 * AttendanceSpanTypeAdapter reads and writes it as JSON.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceSpan implements Serializable {
    private static final long serialVersionUID = 3569673548701125812L;
    public Long last_punch;
    public Double latitude;
    public Double longitude;
    public Double allow_distance;
    public String code;
    public String role;
    public String wifi_or_gps;
    public List<KaoQinWiFi> wifi_list;
    public List<KaoQinPlace> site_list;
    public List<AttendanceTimeInfo> time_info;

    /**
     * Unlike KaoQinPlace, this class is not static, so each instance needs an enclosing
     * AttendanceSpan.
     */
    public class KaoQinWiFi implements Serializable {
        public String id;
        public String mac_address;
        public String name;
    }

    public static class KaoQinPlace implements Serializable {
        public String id;
        public Double longitude;
        public Double latitude;
        public Double allow_distance;
        public String name;
    }
}
