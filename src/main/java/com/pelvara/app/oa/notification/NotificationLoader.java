/*
 * Fetches the first page of notification history (offset 0, LIMIT_STR rows, me=false) and turns it
 * into one notification-centre row per kind through group. On success the new rows replace the
 * view's rows and go to the callback. On error a toast shows and the callback gets the rows the
 * view already holds. reset cancels the requests tagged with the activity and empties the view.
 */
package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvara.app.oa.notification.model.HistoryNotification;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the latest notifications and groups them by kind for the notification centre: each kind
 * gets the sum of its unread counts. The grouped items go to the view and to the callback.
 */
public class NotificationLoader {
    private final Activity activity;
    private final NotificationCenterView view;

    private NotificationLoader(Activity activity, NotificationCenterView view) {
        this.activity = activity;
        this.view = view;
    }

    public static NotificationLoader create(Activity activity, NotificationCenterView view) {
        return new NotificationLoader(activity, view);
    }

    /**
     * The callback is used without a null check, so callers must pass one.
     */
    public void loadNotifications(final ResultCallback callback) {
        // Tagging the request with the activity is what lets reset cancel it through
        // cancelRequests(activity).
        PelvaraRestClient.getBuilder("subject/chats/history")
                .tag(activity)
                .param("limit", NotificationModule.LIMIT_STR)
                .param("offset", "0")
                .param("me", "false")
                .execute(new ResponseCallback<WbgResponse<HistoryNotification>>() {
                    @Override
                    public void onSuccess(WbgResponse<HistoryNotification> response) {
                        // If the response has no data, group receives null and returns an empty
                        // list, which clears the view.
                        List<NotificationCenterView.NotificationItem> items =
                                group(response.data == null ? null : response.data.items);
                        view.setItems(items);
                        callback.callback(items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        AppHelper.showToast(errorMsg);
                        // Even on failure the callback gets a list: the rows shown before this
                        // load.
                        callback.callback(view.getItems());
                    }
                });
    }

    /**
     * One item per kind met, in the order first met.
     */
    static List<NotificationCenterView.NotificationItem> group(List<NotificationData> notifications) {
        Map<Integer, NotificationCenterView.NotificationItem> byType = new LinkedHashMap<>();
        if (notifications != null) {
            for (NotificationData data : notifications) {
                // Codes that no kind lists fall under TYPE_ALL (0), so they are counted in the
                // "all" row.
                int type = NotificationHelper.typeOfObject(data.objectType);
                NotificationCenterView.NotificationItem item = byType.get(type);
                if (item == null) {
                    item = new NotificationCenterView.NotificationItem();
                    item.type = type;
                    item.key = NotificationHelper.toObjectTypeString(type);
                    // Indexing is in range because typeOfObject only returns indexes of its own
                    // table, which has as many entries as TYPE_NAMES.
                    item.name = NotificationHelper.TYPE_NAMES[type];
                    // Set from the first notification met for this kind only.
                    item.liked = NotificationHelper.isLikeNotification(data);
                    byType.put(type, item);
                }
                if (!TextUtils.isEmpty(data.unread)) {
                    // Unread counts add up per kind. For example, two report notifications with
                    // unread "3" and "2" give a count of 5. An empty unread adds nothing.
                    item.count += StringUtils.toInt(data.unread);
                }
            }
        }
        // The LinkedHashMap keeps kinds in the order they were first met.
        return new ArrayList<>(byType.values());
    }

    public void reset() {
        PelvaraRestClient.cancelRequests(activity);
        view.setItems(null);
    }
}
