/*
 * Serializable page of notifications: version and totals as strings, plus changes and items lists.
 */
package com.pelvara.app.oa.notification.model;

import java.io.Serializable;
import java.util.List;

public class NotificationListData implements Serializable {
    public String version;
    public String total;
    public String unreadTotal;
    public List<NotificationData> changes;
    public List<NotificationData> items;
}
