/*
 * Shows one kind's notifications in a NotificationCenterTypeListFragment and acts as that
 * fragment's NotificationTabListener. The kind comes from the "type" extra, and the title comes
 * from "title" or else the kind's name. The kind also picks the API: NotificationApiImpl for
 * "all", WebNotificationApi for any other kind. Both refresh and paging go through load, which
 * queries the API with the offset, markId, tab value, kind and unreadOnly, and then hands the rows
 * or the error to the fragment. onDestroy cancels the API.
 */
package com.pelvara.app.oa.notification;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.api.NotificationApi;
import com.pelvara.app.oa.notification.api.NotificationApiImpl;
import com.pelvara.app.oa.notification.api.NotificationCallback;
import com.pelvara.app.oa.notification.api.WebNotificationApi;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;
import com.pelvara.app.oa.notification.view.NotificationTabListener;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications of one kind (qywzk://notify/unread?type=key&title=..&unreadOnly=..). Kind
 * "all" pages through the history; any other kind asks for that kind's notifications, only the
 * unread changes when unreadOnly is true.
 */
public class NotificationTypeListActivity extends BaseActivity implements NotificationTabListener {
    private NotificationCenterTypeListFragment fragment;
    private NotificationApi api;
    private int notificationType;
    private boolean unreadOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_type_list_layout);
        initToolbar2();
        notificationType = NotificationHelper.typeOfKey(getIntent().getStringExtra("type"));
        // Only the exact string "true" turns this on; a missing or different extra gives false.
        unreadOnly = "true".equals(getIntent().getStringExtra("unreadOnly"));
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? NotificationHelper.TYPE_NAMES[notificationType] : title);
        api = notificationType == NotificationHelper.TYPE_ALL ? new NotificationApiImpl() : new WebNotificationApi();

        // A recreated screen gets its fragment back from the system and keeps that one.
        fragment = (NotificationCenterTypeListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            // The fragment always starts on the ALL tab, with this activity as its listener.
            fragment = NotificationCenterTypeListFragment.newInstance(NotificationModule.NotificationTab.ALL, this);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            // This runs the add immediately, so the fragment is already in place when onPostCreate
            // asks it to load.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment has its views only once the activity has started.
        onRefresh(0, "0", NotificationModule.NotificationTab.ALL);
    }

    @Override
    public void onRefresh(int offset, String markId, NotificationModule.NotificationTab tab) {
        load(offset, markId, tab, true);
    }

    @Override
    public void onLoading(int offset, String markId, NotificationModule.NotificationTab tab) {
        load(offset, markId, tab, false);
    }

    private void load(int offset, String markId, NotificationModule.NotificationTab tab, final boolean refresh) {
        // A refresh passes false here and a page load passes true. onFinish sets it back to false
        // in both cases.
        fragment.setRefreshing(!refresh);
        api.loadNotifications(offset, markId, tab.value(), notificationType, unreadOnly, new NotificationCallback<NotificationListData>() {
            @Override
            public void onSuccess(NotificationListData data) {
                // Items take precedence, and changes are used only when items is null. A null
                // response still yields an empty list, so a refresh with no data clears the rows.
                List<NotificationData> list = new ArrayList<>();
                if (data != null) {
                    if (data.items != null) {
                        list.addAll(data.items);
                    } else if (data.changes != null) {
                        list.addAll(data.changes);
                    }
                }
                fragment.showNotifications(list, refresh);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                fragment.showError(errorMsg);
                // The error text becomes the screen's message only when the fragment has no rows
                // yet.
                if (fragment.getNotifications().isEmpty()) {
                    fragment.showMessage(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                fragment.onLoadFinished();
                fragment.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding API requests before the activity is torn down.
        api.cancel();
        super.onDestroy();
    }
}
