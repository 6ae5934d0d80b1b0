/*
 * Models a chat message reached by three paths: builder(JSONObject) for server payloads,
 * builder(JSONArray) for lists, and builder(Cursor) for chat_message rows. A row keeps the whole
 * message as Gson JSON in its content column plus separate columns that override it on read, and
 * change2ContentValues writes both. getChatId picks the conversation a row is filed under. The
 * type predicates compare contentType and, apart from isSystemStyle, exclude revoked messages.
 * getText turns any kind into the preview that ChatData.setLastMessage stores.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chat message as the server sends it (MQTT "messages/add", history pages, sync) and as it is
 * kept in chat_message. content is the JSON text of the body; chatContent is the parsed body.
 *
 * contentType codes: 0 text, 1 image, 2 voice, 3 action emotion, 4 file, 5 system notice,
 * 6 group invitation, 7 notification card, 8 location, 9 object card (report, task, schedule,
 * vote, share, notice, visit), 10 link card, 11 intelligent report card, 12 join-group request,
 * 13 voice assistant reply, 14 web-only message.
 * targetType codes: 1 group, 11 department group, 2 user, 7 assistant.
 */
public class ChatMessage implements Serializable {

    public static final String TYPE_TEXT = "0";
    public static final String TYPE_IMAGE = "1";
    public static final String TYPE_AUDIO = "2";
    public static final String TYPE_ACTION_EMOTION = "3";
    public static final String TYPE_DOCUMENT = "4";
    public static final String TYPE_SYSTEM = "5";
    public static final String TYPE_JOIN_GROUP = "6";
    public static final String TYPE_MSG_CARD = "7";
    public static final String TYPE_POSITION = "8";
    public static final String TYPE_CARD = "9";
    public static final String TYPE_URL_CARD = "10";
    public static final String TYPE_INTELLIGENT_REPORT = "11";
    public static final String TYPE_JOIN_GROUP_APPLY = "12";
    public static final String TYPE_WEIMI_VOICE = "13";
    public static final String TYPE_WEIMI_ONLY_WEB = "14";

    /** messageStatus: a received voice message not played yet, played, revoked by its sender */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_REVOKED = 2;

    /** sendStatus: sent, sending, failed */
    public static final int SEND_OK = 0;
    public static final int SEND_SENDING = 1;
    public static final int SEND_FAILED = 2;

    /**
     * Shared by change2ContentValues and builder(Cursor), so a stored message is written and read
     * with the same settings, and ChatContent goes through the registered adapter both ways.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ChatContent.class, new ChatContentTypeAdapter(null, null))
            .create();

    public String id;
    public String uuid;
    public String createdAt;
    public String sourceId;
    public String sourceType;
    public String targetId;
    public String targetType;
    public String contentType;
    public String content;
    public ChatContent chatContent;
    public int messageStatus;
    public int sendStatus;

    /**
     * Gson skips transient fields by default, so these display flags never reach the content
     * column and come back false after a read.
     */
    public transient boolean showCreateTime;
    public transient boolean showHistoryTip;

    public static ChatMessage builder(JSONObject json) {
        // An empty object gives null as well, so callers such as ChatData.builder treat it as "no
        // message".
        if (json == null || json.length() == 0) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.id = optString(json, "id");
        message.uuid = optString(json, "uuid");
        message.createdAt = optString(json, "createdAt");
        message.sourceId = optString(json, "sourceId");
        message.sourceType = optString(json, "sourceType");
        message.targetId = optString(json, "targetId");
        message.targetType = optString(json, "targetType");
        message.contentType = optString(json, "contentType");
        message.messageStatus = JsonUtils2.getInt(json, "messageStatus");
        message.sendStatus = JsonUtils2.getInt(json, "sendStatus");
        // When the payload has no id, uuid becomes the id.
        if (TextUtils.isEmpty(message.id)) {
            message.id = message.uuid;
        }

        // The body comes as JSON text; an object is accepted as well.
        Object body = json.opt("content");
        JSONObject contentJson = null;
        if (body instanceof JSONObject) {
            contentJson = (JSONObject) body;
        } else if (body instanceof String && !TextUtils.isEmpty((String) body)) {
            try {
                contentJson = new JSONObject((String) body);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // Both fields stay null when the body is missing, is an empty string or fails to parse;
        // getText then returns "" unless the message is revoked.
        if (contentJson != null) {
            // Re-serialized from the parsed object, so the stored text has the same form whether
            // the body arrived as an object or a string.
            message.content = contentJson.toString();
            message.chatContent = ChatContent.builder(contentJson);
        }
        return message;
    }

    /**
     * Entries that are not objects, or are empty objects, are dropped, so the list can be shorter
     * than the array but is never null.
     */
    public static List<ChatMessage> builder(JSONArray array) {
        List<ChatMessage> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ChatMessage message = builder(array.optJSONObject(i));
                if (message != null) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /**
     * Reads a chat_message row; its content column holds the whole message as JSON.
     */
    public static ChatMessage builder(Cursor cursor) {
        ChatMessage message = null;
        try {
            String json = cursor.getString(cursor.getColumnIndex("content"));
            // A null column makes fromJson return null, and a parse error is caught and logged;
            // both lead to the empty message below.
            message = gson.fromJson(json, ChatMessage.class);
        } catch (Exception e) {
            Logger.error(e);
        }
        if (message == null) {
            message = new ChatMessage();
        }
        // These column values win over the same fields in the JSON copy.
        message.id = cursor.getString(cursor.getColumnIndex("messageid"));
        message.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        message.sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));
        message.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
        // chatContent is rebuilt from the content text only when the JSON copy did not yield it. A
        // parse failure is logged and leaves it null.
        if (message.chatContent == null && !TextUtils.isEmpty(message.content)) {
            try {
                message.chatContent = ChatContent.builder(new JSONObject(message.content));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return message;
    }

    public static ContentValues change2ContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        // The row is filed under getChatId, so both sides of a one-to-one chat share one chatid.
        values.put("chatid", message.getChatId());
        values.put("messageid", message.id);
        values.put("createdAt", message.createdAt);
        values.put("sendStatus", message.sendStatus);
        values.put("contentType", message.contentType);
        // The whole message, chatContent included, is kept as JSON; builder(Cursor) reads it back.
        values.put("content", gson.toJson(message));
        return values;
    }

    private static String optString(JSONObject json, String key) {
        // Gives null for a missing key or a JSON null, where optString alone would return a
        // string.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The conversation a message belongs to: the group for group chats, otherwise the other
     * person.
     */
    public String getChatId() {
        // A group message goes to the group id whoever sent it. A message sent by me to user 7
        // goes to targetId "7". A message from user 7 to me goes to sourceId "7".
        if (isGroupTarget() || isFromMe()) {
            return targetId;
        }
        return sourceId;
    }

    private boolean isGroupTarget() {
        return "1".equals(targetType) || "11".equals(targetType);
    }

    public boolean isFromMe() {
        return Account.getInstance().isCurrentUserId(sourceId);
    }

    /**
     * A message this device sent itself; its local row is keyed by uuid until the server id
     * arrives.
     */
    public boolean isFromLocal() {
        // A sent message without a uuid counts as from me but not as local.
        return isFromMe() && !TextUtils.isEmpty(uuid);
    }

    public boolean isRevoked() {
        return messageStatus == STATUS_REVOKED;
    }

    public String getResId() {
        // Both resource getters return null when the body was not parsed.
        return chatContent == null ? null : chatContent.id;
    }

    public String getResName() {
        return chatContent == null ? null : chatContent.name;
    }

    public String getPoiTitle() {
        if (chatContent == null) {
            return "";
        }
        // Prefers the title and falls back to the name; with no body it returns "".
        return TextUtils.isEmpty(chatContent.title) ? chatContent.name : chatContent.title;
    }

    /**
     * The text of a text or system message; other kinds give a short label, as shown in
     * notifications and the chat list.
     */
    public String getText() {
        // Checked first, so a revoked message of any type yields a revocation notice, naming the
        // sender or, for my own message, addressing the reader.
        if (isRevoked()) {
            String who = isFromMe() ? "你" : Contact.fromId(sourceId).getFullName();
            return who + "撤回了一条消息";
        }
        if (chatContent == null) {
            return "";
        }
        if (isText() || isSystemStyle() || isWeiMiOnlyWeb()) {
            return chatContent.text == null ? "" : chatContent.text;
        } else if (isWeiMiVoice()) {
            // A voice assistant reply takes its text from the body's content field instead of
            // text.
            return chatContent.content == null ? "" : chatContent.content;
        } else if (isImage()) {
            return "[图片]";
        } else if (isAudio()) {
            return "[语音]";
        } else if (isActionEmotion()) {
            return "[表情]";
        } else if (isDocument()) {
            return "[文件]" + (chatContent.name == null ? "" : chatContent.name);
        } else if (isPosition()) {
            return "[位置]" + getPoiTitle();
        } else if (isJoinGroupMsg()) {
            return "[群邀请]" + (chatContent.groupName == null ? "" : chatContent.groupName);
        } else if (isCardMessage() || isUrlCardMessage() || isMsgCard() || isJoinGroupWeiMi()) {
            return "[卡片]" + (chatContent.title == null ? "" : chatContent.title);
        }
        // Any other type, including an unknown code, falls back to the body's text.
        return chatContent.text == null ? "" : chatContent.text;
    }

    public boolean isText() {
        return !isRevoked() && TYPE_TEXT.equals(contentType);
    }

    public boolean isImage() {
        return !isRevoked() && TYPE_IMAGE.equals(contentType);
    }

    public boolean isAudio() {
        return !isRevoked() && TYPE_AUDIO.equals(contentType);
    }

    public boolean isActionEmotion() {
        return !isRevoked() && TYPE_ACTION_EMOTION.equals(contentType);
    }

    public boolean isDocument() {
        return !isRevoked() && TYPE_DOCUMENT.equals(contentType);
    }

    public boolean isSystemStyle() {
        // The only predicate that includes revoked messages, so a revoked message of any type is
        // drawn as a system line.
        return isRevoked() || TYPE_SYSTEM.equals(contentType);
    }

    public boolean isJoinGroupMsg() {
        return !isRevoked() && TYPE_JOIN_GROUP.equals(contentType);
    }

    public boolean isMsgCard() {
        // Type 11 matches both this and isIntelligentReport.
        return !isRevoked() && (TYPE_MSG_CARD.equals(contentType) || TYPE_INTELLIGENT_REPORT.equals(contentType));
    }

    public boolean isIntelligentReport() {
        return !isRevoked() && TYPE_INTELLIGENT_REPORT.equals(contentType);
    }

    public boolean isPosition() {
        return !isRevoked() && TYPE_POSITION.equals(contentType);
    }

    public boolean isCardMessage() {
        return !isRevoked() && TYPE_CARD.equals(contentType);
    }

    public boolean isUrlCardMessage() {
        return !isRevoked() && TYPE_URL_CARD.equals(contentType);
    }

    public boolean isJoinGroupWeiMi() {
        return !isRevoked() && TYPE_JOIN_GROUP_APPLY.equals(contentType);
    }

    public boolean isWeiMiVoice() {
        return !isRevoked() && TYPE_WEIMI_VOICE.equals(contentType);
    }

    public boolean isWeiMiOnlyWeb() {
        return !isRevoked() && TYPE_WEIMI_ONLY_WEB.equals(contentType);
    }
}
