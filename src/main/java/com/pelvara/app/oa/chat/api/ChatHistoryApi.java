/*
 * Loads a page of a chat's message history that ends at a given message id. loadHistory builds the
 * query, sends a GET to "chats/{chatId}/messages/history", turns the "items" array into
 * ChatMessage objects, and reports either (null, models) or (msg, null) through the caller's
 * callback.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistoryApi {

    public interface HistoryCallback {
        void onResult(String msg, List<ChatMessage> models);
    }

    public static void loadHistory(Context context, String chatType, String chatId, String messageId, String limit, final HistoryCallback callback) {
        // With no callback the result would have nowhere to go, so no request is sent.
        if (callback == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("endMessageId", messageId);
        params.put("limit", limit);
        params.put("op", "get");
        // Only the chat type "images" adds a contentType of "1" to the query; any other value
        // leaves the history unfiltered.
        if (TextUtils.equals("images", chatType)) {
            params.put("contentType", "1");
        }

        PelvaraRestClient.ResultCallback r = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String msg, JSONObject data, JSONArray array, String code) {
                // A null msg means success here; any message is passed on as the error, with a
                // null list.
                if (msg == null) {
                    JSONArray items = JsonUtils2.getJSONArray(data, "items");
                    List<ChatMessage> models = ChatMessage.builder(items);
                    callback.onResult(null, models);
                } else {
                    callback.onResult(msg, null);
                }

            }
        };

        PelvaraRestClient.getWithResultCallback(context, "chats/" + chatId + "/messages/history", params, r);
    }
}
