/*
 * Sends notification requests through PelvaraRestClient and hands each outcome to the caller's
 * NotificationCallback: the response data on success, the code and message on error, then
 * onFinish. Every request is tagged with this instance, which lets cancel() abort whatever is
 * still in flight from it. Only the history load uses the cache, and only for its first page.
 */
package com.pelvara.app.oa.notification.api;

import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

public class NotificationApiImpl implements NotificationApi {

    @Override
    public void loadNotifications(int offset, String version, int currentTab, int notificationType, boolean isNewInterface, final NotificationCallback<NotificationListData> callback) {

        // Offset comes from the caller and page size from NotificationModule.LIMIT_STR; me is the
        // text of a boolean, "true" only on the ME_RELATED tab and "false" on any other.
        final RequestBuilder builder = PelvaraRestClient.getBuilder("subject/chats/history")
                .tag(this)
                .param("limit", NotificationModule.LIMIT_STR)
                .param("offset", String.valueOf(offset))
                .param("me", String.valueOf(currentTab == NotificationModule.NotificationTab.ME_RELATED.value() ? true : false));
        // the first page is cached separately for each tab
        if (offset == 0) {
            // The key ends in the same boolean text as me, so the ME_RELATED tab uses
            // subject/chats/history/true and every other tab subject/chats/history/false; later
            // pages get no cache key or mode.
            builder.cacheKey("subject/chats/history/" + String.valueOf(currentTab == NotificationModule.NotificationTab.ME_RELATED.value() ? true : false))
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .cacheTime(-1L);
        }
        // The callbacks only forward, so the caller's onSuccess receives response.data unchanged.
        builder.execute(new ResponseCallback<WbgResponse<NotificationListData>>() {
            @Override
            public void onSuccess(WbgResponse<NotificationListData> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onCacheSuccess(WbgResponse<NotificationListData> response) {
                // Cached data takes the same path as network data, so when both a cached first
                // page and a fresh one arrive, the caller's onSuccess runs once for each.
                onSuccess(response);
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
        // Passes this instance as the tag, the same tag that every request here sets.
        PelvaraRestClient.cancelRequests(this);
    }

    @Override
    public void markAllRead(int currentTab, int notificationType, final NotificationCallback<Object> callback) {
        // PUT with an empty body to one fixed path; no tab or type value goes into this request.
        PelvaraRestClient
                .putBuilder("subject/chats/markallread")
                .tag(this)
                .body("")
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
    public void clearRead(int currentTab, int notificationType, final NotificationCallback<String> callback) {
        // PUT with me as a query parameter and no body set; it is tagged like the other requests,
        // so cancel() reaches it.
        PelvaraRestClient.putBuilder("subject/chats/clearallread")
                .param("me", String.valueOf(currentTab == NotificationModule.NotificationTab.ME_RELATED.value()))
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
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
}
