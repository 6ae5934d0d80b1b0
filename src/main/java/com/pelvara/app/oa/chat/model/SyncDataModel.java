/*
 * Parses a sync response into chat changes and message changes, each with its sync type, version
 * and range flag. initWithData pulls out the "chat" and "message" objects and hands each to its
 * holder's initWithJson. That method reads the strings and rebuilds the changes list through
 * ChatData.builder or ChatMessage.builder. The holders are created once in the constructor and
 * refilled in place, so a repeat call replaces the earlier lists instead of appending to them.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataModel {
    public ChatSync chat;
    public MessageSync message;

    public SyncDataModel(){
        chat = new ChatSync();
        message = new MessageSync();
    }

    public void initWithData(JSONObject data){
        JSONObject chatItem = JsonUtils2.getJSONObject(data, "chat");
        chat.initWithJson( chatItem );
        JSONObject messageItem = JsonUtils2.getJSONObject(data,"message");
        message.initWithJson(messageItem);
    }

    public static class ChatSync {
        public String syncType;
        public String version;
        public String includeLastItemInRange;
        public List<ChatData> changes;

        public ChatSync(){
            changes = new ArrayList<>();
        }

        /**
         * changes is cleared before filling, so after each call it holds only this response's
         * entries. Each array element is fetched by its index, passed as a string key.
         */
        public void initWithJson(JSONObject item){
            syncType = JsonUtils2.getString(item, "syncType");
            version = JsonUtils2.getString(item, "version");
            includeLastItemInRange = JsonUtils2.getString(item, "includeLastItemInRange");
            JSONArray array = JsonUtils2.getJSONArray(item, "changes");
            changes.clear();
            // Each element becomes one entry, in the same order as the array.
            for(int i=0; i<array.length(); i++){
                JSONObject data = JsonUtils2.getJSONObject(array, ""+i);
                ChatData cData = ChatData.builder(data);
                changes.add(cData);
            }
        }
    }

    public static class MessageSync {
        public String syncType;
        public String version;
        public String includeLastItemInRange;
        public List<ChatMessage> changes;
        public MessageSync(){
            changes = new ArrayList<>();
        }

        /**
         * Same steps as ChatSync.initWithJson, except that each element is built with
         * ChatMessage.builder.
         */
        public void initWithJson(JSONObject item){
            syncType = JsonUtils2.getString(item, "syncType");
            version = JsonUtils2.getString(item, "version");
            includeLastItemInRange = JsonUtils2.getString(item, "includeLastItemInRange");
            JSONArray array = JsonUtils2.getJSONArray(item, "changes");
            changes.clear();
            for(int i=0; i<array.length(); i++){
                JSONObject data = JsonUtils2.getJSONObject(array, ""+i);
                ChatMessage cData = ChatMessage.builder(data);
                changes.add(cData);
            }
        }
    }
}
