/*
 * Sends PUT requests with JSON bodies to "chats/{chatId}" to rename a chat or change its pinned
 * and notify settings.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import org.json.JSONObject;

public class ChatUpdateApi {

    public static void renameChat(Context context, String chatId, String fullname, PelvaraRestClient.ResultCallback callback) {
        JSONObject json = new JSONObject();
        JsonUtils2.putObject(json, "fullname", fullname);

        PelvaraRestClient.putWithResultCallback(context, "chats/" + chatId, null, json.toString(), callback);
    }

    /**
     * A null Boolean leaves its key out, so only the settings given are sent: pin=true with
     * notify=null gives the body {"pinned":true}, and both null gives {}.
     */
    public static void updateChatSettings(Context context, String chatId, Boolean pin, Boolean notify, PelvaraRestClient.ResultCallback callback) {
        JSONObject json = new JSONObject();
        if (pin != null) {
            JsonUtils2.putBoolean(json, "pinned", pin);
        }
        if (notify != null) {
            JsonUtils2.putBoolean(json, "notify", notify);
        }
        PelvaraRestClient.putWithResultCallback(context, "chats/" + chatId, null, json.toString(), callback);
    }
}
