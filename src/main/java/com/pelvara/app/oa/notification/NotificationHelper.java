package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.lanritor.module.Router;

/**
 * Notification kinds and the actions on one notification. A kind is an index into the tables
 * below: its key names it in links ("qywzk://notify/unread?type=key") and request paths, and its
 * object types are the NotificationData.objectType codes it covers (kind 0, "all", covers every
 * code).
 */
public class NotificationHelper {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_LIKE = 8;
    static final String[] TYPE_KEYS = {"all", "report", "outdoor", "project", "announcement", "share", "schedule", "approval", "like"};
    static final String[] TYPE_NAMES = {"全部通知", "汇报", "外勤", "项目", "公告", "分享", "日程", "审批", "赞"};
    private static final String[] TYPE_OBJECTS = {"", "101", "102,106,109", "103", "104", "105", "107",
            "211,212,213,214,215,216,217,218,219", NotificationData.likeObjectType};

    /**
     * The kind with this key; an unknown key gives TYPE_ALL.
     */
    public static int typeOfKey(String key) {
        for (int i = 0; i < TYPE_KEYS.length; i++) {
            if (TYPE_KEYS[i].equals(key)) {
                return i;
            }
        }
        return TYPE_ALL;
    }

    /**
     * The kind that covers an object type code; a code no kind lists gives TYPE_ALL.
     */
    public static int typeOfObject(String objectType) {
        for (int i = 1; i < TYPE_OBJECTS.length; i++) {
            for (String code : TYPE_OBJECTS[i].split(",")) {
                if (code.equals(objectType)) {
                    return i;
                }
            }
        }
        return TYPE_ALL;
    }

    public static String toObjectTypeString(int type) {
        return type >= 0 && type < TYPE_KEYS.length ? TYPE_KEYS[type] : TYPE_KEYS[TYPE_ALL];
    }

    /**
     * The object type codes of a kind, comma separated; empty for "all".
     */
    public static String getTypeQuery(int type) {
        return type >= 0 && type < TYPE_OBJECTS.length ? TYPE_OBJECTS[type] : "";
    }

    public static boolean isLikeNotification(NotificationData data) {
        return data != null && NotificationData.likeObjectType.equals(data.objectType);
    }

    public static boolean isAtMe(NotificationData data) {
        return "1".equals(data.atFlag);
    }

    public static boolean isAtGroup(NotificationData data) {
        return "1".equals(data.atGroupFlag);
    }

    /**
     * What the last message did, for example "评论了".
     */
    public static String buildOperationText(NotificationData data) {
        if (data.lastSubjectMessage != null && data.lastSubjectMessage.operation != null) {
            return data.lastSubjectMessage.operation;
        }
        return "";
    }

    /**
     * Author, operation and title in one line, for example "张三 评论了 周报".
     */
    public static String buildSummary(NotificationData data) {
        StringBuilder builder = new StringBuilder();
        if (data.lastSubjectMessage != null && data.lastSubjectMessage.createdByIdInfo != null
                && data.lastSubjectMessage.createdByIdInfo.fullname != null) {
            builder.append(data.lastSubjectMessage.createdByIdInfo.fullname).append(' ');
        }
        String operation = buildOperationText(data);
        if (!TextUtils.isEmpty(operation)) {
            builder.append(operation).append(' ');
        }
        if (data.title != null) {
            builder.append(data.title);
        }
        return builder.toString().trim();
    }

    public static void markChatRead(String id, ResultCallback callback) {
        putChat(String.format("subject/chats/markread/%1$s", id), callback);
    }

    /**
     * Removes the notification from the list on the server.
     */
    public static void markChatHandled(String id, ResultCallback callback) {
        putChat(String.format("subject/chats/handle/%1$s", id), callback);
    }

    private static void putChat(String url, final ResultCallback callback) {
        PelvaraRestClient.putBuilder(url)
                .body("")
                .execute(new ResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        if (callback != null) {
                            callback.callback(response.data);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        AppHelper.showToast(errorMsg);
                    }
                });
    }

    public static void openLikeList(Context context) {
        new Router.Builder().setContext(context).setUrl("qywzk://notify/praise").go();
    }

    /**
     * Opens the item the notification is about, through its link.
     */
    public static void openNotification(Activity activity, NotificationData data) {
        if (!TextUtils.isEmpty(data.url)) {
            Router.openUrl(activity, data.url);
        }
    }
}
