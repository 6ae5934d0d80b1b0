/*
 * Contract for notification requests: load a page, mark all read, clear read ones and cancel; each
 * result goes to a NotificationCallback, except for cancel.
 */
package com.pelvara.app.oa.notification.api;

import com.pelvara.app.oa.notification.model.NotificationListData;

public interface NotificationApi {
    void loadNotifications(int offset, String version, int currentTab, int notificationType, boolean isNewInterface, NotificationCallback<NotificationListData> callback);

    void markAllRead(int currentTab, int notificationType, NotificationCallback<Object> callback);

    void cancel();

    void clearRead(int currentTab, int notificationType, NotificationCallback<String> callback);
}
