/*
 * Sends notification requests to the web endpoints, where the notification type picks the URL path
 * or the type filter, and relays each response to a NotificationCallback unchanged. Loading takes
 * one of two request shapes chosen by isNewInterface, while marking and clearing each hit a
 * per-type path carrying the me flag.
 */
package com.pelvara.app.oa.notification.api;

import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.notification.NotificationHelper;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.Map;

public class WebNotificationApi implements NotificationApi {
    @Override
    public void loadNotifications(int offset, String version, int currentTab, int notificationType, boolean isNewInterface, final NotificationCallback<NotificationListData> callback) {
        // Raw ArrayMap filled below and passed whole to params(); both branches set limit, me,
        // version and noCache.
        Map paramMap = new ArrayMap();
        String url;

        // New interface: the object type is part of the path and paging goes by version, with no
        // offset sent. Old interface: one fixed path, the types filter from
        // NotificationHelper.getTypeQuery, and offset paging.
        if (isNewInterface) {
            url = String.format("subject/chats/unread/web/%1$s", NotificationHelper.toObjectTypeString(notificationType));
            paramMap.put("version", version);
            paramMap.put("limit", NotificationModule.LIMIT_STR);
            paramMap.put("me", String.valueOf(isMeRelated(currentTab)));
            // The current time in milliseconds gives every request a different query string, so no
            // earlier response can match it by URL.
            paramMap.put("noCache", String.valueOf(System.currentTimeMillis()));
        } else {
            url = "subject/chats/types";
            paramMap.put("types", NotificationHelper.getTypeQuery(notificationType));
            paramMap.put("noCache", String.valueOf(System.currentTimeMillis()));
            paramMap.put("limit", NotificationModule.LIMIT_STR);
            paramMap.put("offset", String.valueOf(offset));
            paramMap.put("version", version);
            paramMap.put("me", String.valueOf(isMeRelated(currentTab)));
        }
        // No cache key or cache mode is set and onCacheSuccess is not overridden, unlike the
        // history load in NotificationApiImpl.
        PelvaraRestClient.getBuilder(url)
                .params(paramMap)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<NotificationListData>>() {
                    @Override
                    public void onSuccess(WbgResponse<NotificationListData> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * PUT to subject/chats/markallread/ followed by the object-type string for notificationType,
     * with an empty body and the me flag.
     */
    @Override
    public void markAllRead(int currentTab, int notificationType, final NotificationCallback<Object> callback) {
        // This request is tagged, so cancel() aborts it.
        PelvaraRestClient.putBuilder(String.format("subject/chats/markallread/%1$s", NotificationHelper.toObjectTypeString(notificationType)))
                .param("me", String.valueOf(isMeRelated(currentTab)))
                .body("")
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    @Override
    public void cancel() {
        // Aborts the requests tagged with this instance, meaning loads and markAllRead calls.
        PelvaraRestClient.cancelRequests(this);
    }

    /**
     * Clears read notifications of one object type for the current tab; with a null callback the
     * request still goes out and its outcome is dropped.
     */
    @Override
    public void clearRead(int currentTab, int notificationType, final NotificationCallback<String> callback) {
        // This request is untagged. It is the only path here that allows a null callback.
        PelvaraRestClient.putBuilder(String.format("subject/chats/clearread/%1$s", NotificationHelper.toObjectTypeString(notificationType)))
                .param("me", String.valueOf(isMeRelated(currentTab)))
                .body("")
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        if (callback != null) callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        if (callback != null) callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) callback.onFinish();
                    }
                });
    }

    /**
     * Returns true only when currentTab equals the ME_RELATED tab value; its text, "true" or
     * "false", fills every me parameter here.
     */
    private boolean isMeRelated(int currentTab) {
        return currentTab == NotificationModule.NotificationTab.ME_RELATED.value() ? true : false;
    }
}
