/*
 * Public-field record of one WiFi network registered for a company, with id, MAC address, name and
 * creation time.
 */
package com.pelvara.app.oa.attendance.model;

import com.facebook.common.internal.DoNotStrip;

import java.io.Serializable;

@DoNotStrip
public class AttendanceWIFIModel implements Serializable {
    public String id;
    public String mac_address;
    public String name;
    public String company_id;
    public String ctime;
}
