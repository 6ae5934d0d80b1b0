package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of chat messages as the history and query calls return it ("items").
 */
public class ChatMessageItemModel {
    public List<ChatMessage> items = new ArrayList<>();

    public void initWithData(JSONObject data) {
        items = ChatMessage.builder(JsonUtils2.getJSONArray(data, "items"));
    }
}
