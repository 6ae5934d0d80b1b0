/*
 * Serializable holder for a total, an unread total and a notification list.
 */
package com.pelvara.app.oa.notification.model;

import java.io.Serializable;
import java.util.List;

public class HistoryNotification implements Serializable {
    public int total;
    public int unreadTotal;
    public List<NotificationData> items;
}
