/*
 * Holds a company's WiFi entries, with the total kept as text and a cycle id.
 */
package com.pelvara.app.oa.attendance.model;

import java.util.List;

public class WifiListModel {
    public List<AttendanceWIFIModel> wifi_list;
    public String total;
    public String company_id;
    public String cycle_id;
}
