/*
 * Keeps one chat-list entry in three forms: server JSON read by builder, a chat_list row read by
 * fromCursor, and ContentValues for that row written by change2ContentValues under the same column
 * names. setLastMessage copies the preview text, sender, send state and time out of a ChatMessage
 * into flat fields, so the list needs no message object. getFullname and getLastMsg look up names
 * through Contact each time they are called, so a name is only stored when the server sends it.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

/**
 * One conversation of the chat list (a row of chat_list): who it is with, the unread count, the
 * last message and the pinned / notify settings. status "1" hides the chat from the list until a
 * new message arrives.
 */
public class ChatData {
    /**
     * isHidden matches only STATUS_HIDDEN, so any other status value, null included, counts as
     * visible.
     */
    public static final String STATUS_VISIBLE = "0";
    public static final String STATUS_HIDDEN = "1";

    public String targetId;
    public String targetType;
    public String avatar;
    public String fullname;
    public String createdAt;
    /**
     * Kept as decimal text; builder turns the server's int into text, e.g. 3 becomes "3".
     */
    public String unread = "0";
    public String status = STATUS_VISIBLE;

    /**
     * The lastMsg fields are filled by setLastMessage and stored as their own columns. A
     * lastMsgSourceId of 0 makes getLastMsg skip the sender prefix.
     */
    public long lastMsgStatus;
    public long lastMsgSourceId;
    public String lastMsgContent;

    public boolean pinned;
    /**
     * Defaults to true, and builder keeps it true when the key is missing.
     */
    public boolean notify = true;

    /**
     * Parses a chat as the server sends it ("chats/add", "chats/update", sync changes). A chat
     * without targetId keeps it null.
     */
    public static ChatData builder(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChatData chat = new ChatData();
        // isNull is true for both a missing key and a JSON null, so either case gives null rather
        // than optString's string fallback.
        chat.targetId = json.isNull("targetId") ? null : json.optString("targetId");
        chat.targetType = JsonUtils2.getString(json, "targetType");
        chat.avatar = JsonUtils2.getString(json, "avatar");
        chat.fullname = JsonUtils2.getString(json, "fullname");
        chat.createdAt = JsonUtils2.getString(json, "createdAt");
        chat.unread = String.valueOf(JsonUtils2.getInt(json, "unread"));
        chat.pinned = JsonUtils2.getBoolean(json, "pinned");
        // A missing key means notifications stay on; a present key uses its boolean value.
        chat.notify = !json.has("notify") || JsonUtils2.getBoolean(json, "notify");
        // Without a status key the default STATUS_VISIBLE stays.
        if (json.has("status")) {
            chat.status = JsonUtils2.getString(json, "status");
        }
        // ChatMessage.builder returns null for a null or empty object, and then the lastMsg fields
        // keep their defaults.
        ChatMessage last = ChatMessage.builder(JsonUtils2.getJSONObject(json, "lastMessage"));
        if (last != null) {
            // This can replace the createdAt read above with the message's own time.
            chat.setLastMessage(last);
        }
        return chat;
    }

    /**
     * The cursor must sit on a chat_list row. pinned and notify are stored as ints, and any
     * non-zero value reads as true.
     */
    public static ChatData fromCursor(Cursor cursor) {
        ChatData chat = new ChatData();
        chat.targetId = cursor.getString(cursor.getColumnIndex("targetId"));
        chat.targetType = cursor.getString(cursor.getColumnIndex("targetType"));
        chat.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        chat.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
        chat.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        chat.unread = cursor.getString(cursor.getColumnIndex("unread"));
        chat.status = cursor.getString(cursor.getColumnIndex("status"));
        chat.lastMsgStatus = cursor.getLong(cursor.getColumnIndex("lastMsgStatus"));
        chat.lastMsgSourceId = cursor.getLong(cursor.getColumnIndex("lastMsgSourceId"));
        chat.lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
        chat.pinned = cursor.getInt(cursor.getColumnIndex("pinned")) != 0;
        chat.notify = cursor.getInt(cursor.getColumnIndex("notify")) != 0;
        return chat;
    }

    /**
     * This is the inverse of fromCursor, with booleans written as 1 or 0.
     */
    public static ContentValues change2ContentValues(ChatData chat) {
        ContentValues values = new ContentValues();
        values.put("targetId", chat.targetId);
        values.put("targetType", chat.targetType);
        values.put("avatar", chat.avatar);
        values.put("fullname", chat.fullname);
        values.put("createdAt", chat.createdAt);
        values.put("unread", chat.unread);
        values.put("status", chat.status);
        values.put("lastMsgStatus", chat.lastMsgStatus);
        values.put("lastMsgSourceId", chat.lastMsgSourceId);
        values.put("lastMsgContent", chat.lastMsgContent);
        values.put("pinned", chat.pinned ? 1 : 0);
        values.put("notify", chat.notify ? 1 : 0);
        return values;
    }

    /**
     * Takes the preview, sender, send state and time of the newest message.
     */
    public void setLastMessage(ChatMessage message) {
        lastMsgContent = message.getText();
        // sourceId is text on the message but is stored here as a long.
        lastMsgSourceId = StringUtils.toLong(message.sourceId);
        lastMsgStatus = message.sendStatus;
        // A message without a time leaves the chat's createdAt as it was, rather than blanking it.
        if (!TextUtils.isEmpty(message.createdAt)) {
            createdAt = message.createdAt;
        }
    }

    public boolean isHidden() {
        return STATUS_HIDDEN.equals(status);
    }

    /**
     * The stored name, or the contact's name when the server sent none.
     */
    public String getFullname() {
        if (!TextUtils.isEmpty(fullname)) {
            return fullname;
        }
        // Falls back to the contact found by targetId when no name was stored.
        return Contact.fromId(targetId).getFullName();
    }

    /**
     * The preview of the last message; in groups it is prefixed with the sender's name.
     */
    public String getLastMsg() {
        String text = lastMsgContent == null ? "" : lastMsgContent;
        // Group types "1" and "11" are the same codes that ChatMessage.getChatId treats as groups.
        boolean group = "1".equals(targetType) || "11".equals(targetType);
        // The prefix is added only for a group chat with a known sender and non-empty text, e.g.
        // sender name "Sam" and text "hi" give "Sam: hi". If the contact has no name, the text is
        // returned bare.
        if (group && lastMsgSourceId != 0 && !TextUtils.isEmpty(text)) {
            String name = Contact.fromId(lastMsgSourceId).getFullName();
            if (!TextUtils.isEmpty(name)) {
                text = name + ": " + text;
            }
        }
        return text;
    }
}
