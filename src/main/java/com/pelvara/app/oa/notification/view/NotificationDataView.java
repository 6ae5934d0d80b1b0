/*
 * Declares what a notification list screen answers: rows arrive through showNotifications,
 * getNotifications returns the rows shown, and the other calls switch among the empty, message,
 * loading, error and refreshing states.
 */
package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationData;

import java.util.List;

/**
 * What a notification list screen shows while its loader works.
 */
public interface NotificationDataView {
    void showNotifications(List<NotificationData> data, boolean isRefreshing);

    List<NotificationData> getNotifications();

    void showEmpty();

    void showMessage(String message);

    void showLoading();

    void onLoadFinished();

    void showError(String message);

    void setRefreshing(boolean refreshing);
}
