package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationModule;

/**
 * Loads a tab's notifications for NotificationCenterTypeListFragment: onRefresh for the first
 * page, onLoading for the page after offset (markId is the time of the last row shown).
 */
public interface NotificationTabListener {
    void onRefresh(int offset, String markId, NotificationModule.NotificationTab tab);

    void onLoading(int offset, String markId, NotificationModule.NotificationTab tab);
}
