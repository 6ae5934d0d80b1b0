/*
 * Holds the payload of one chat message in flat public fields, nearly all strings, and fills them
 * from a JSONObject in builder, one key per field under the same name. Text, media, card,
 * approval, map and report values all share this one class, so most fields stay unset for any
 * given message. equals and hashCode cover the same 32 string fields, so instances can be used as
 * hash keys and compared after a round trip through ChatContentTypeAdapter. Java serialization
 * writes every field, since the class is Serializable.
 */
package com.pelvara.app.oa.chat.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class ChatContent implements Serializable {

    /**
     * Never set by builder. ChatContentTypeAdapter writes and reads it, and equals compares it.
     */
    public String localPath;

    public String text;

    public String type;
    /**
     * Starts as "1" for any object made with new. The adapter's read keeps that value when
     * "version" is absent or JSON null, while builder replaces it with whatever JsonUtils returns
     * for the key.
     */
    public String version = MESSAGE_VERSION;

    public String width;
    public String height;
    public String length;
    public String id;
    public String name;
    public String url;

    public String duration;
    /**
     * Like localPath, never set by builder, so a built object keeps it null.
     */
    public String audioType;
    /**
     * The only non-string field. It is left out of equals and hashCode, so two contents that
     * differ only here compare equal.
     */
    public boolean editable;

    public String title;
    public String datetime;
    public String image;
    public String content;
    public String avatar;
    public String groupName;
    public String token;
    public String groupId;
    public String applicantName;
    public String applicantId;
    public String approvalType;
    public String approvalId;//审批记录的id
    public String status;//审批记录的状态
    public String lati;
    public String longi;
    public String objectType;
    public String subType;
    public String attach;
    public String reportBeginDate;
    public String reportEndDate;

    public static final String CHATCONTENT_TYPE_APPROVAL = "approval";
    private static final String MESSAGE_VERSION = "1";

    /**
     * Returns null for a null argument. Otherwise it returns a new object whose fields are read
     * key by key; keys not named below are ignored.
     */
    public static ChatContent builder(JSONObject content) {
        if (content == null) return null;

        ChatContent chatContent = new ChatContent();
        chatContent.text = JsonUtils.getString(content, "text");
        chatContent.type = JsonUtils.getString(content, "type");
        chatContent.version = JsonUtils.getString(content, "version");

        chatContent.width = JsonUtils.getString(content, "width");
        chatContent.height = JsonUtils.getString(content, "height");
        chatContent.length = JsonUtils.getString(content, "length");

        chatContent.id = JsonUtils.getString(content, "id");
        chatContent.name = JsonUtils.getString(content, "name");
        chatContent.url = JsonUtils.getString(content, "url");

        chatContent.duration = JsonUtils.getString(content, "duration");
        // The only value read with getBoolean; every other key goes through getString.
        chatContent.editable = JsonUtils.getBoolean(content, "editable");

        chatContent.title = JsonUtils.getString(content, "title");
        chatContent.datetime = JsonUtils.getString(content, "datetime");
        chatContent.image = JsonUtils.getString(content, "image");
        chatContent.content = JsonUtils.getString(content, "content");

        chatContent.avatar = JsonUtils.getString(content, "avatar");
        chatContent.groupName = JsonUtils.getString(content, "groupName");
        chatContent.token = JsonUtils.getString(content, "token");
        chatContent.groupId = JsonUtils.getString(content, "groupId");
        chatContent.applicantName = JsonUtils.getString(content, "applicantName");
        chatContent.applicantId = JsonUtils.getString(content, "applicantId");
        chatContent.status = JsonUtils.getString(content, "status");
        chatContent.approvalId = JsonUtils.getString(content, "approvalId");
        chatContent.approvalType = JsonUtils.getString(content, "approvalType");

        // 跟地图相关的参数
        chatContent.lati = JsonUtils.getString(content, "lati");
        chatContent.longi = JsonUtils.getString(content, "longi");

        // 跟日报有关的
        chatContent.objectType = JsonUtils.getString(content, "objectType");
        chatContent.subType = JsonUtils.getString(content, "subType");
        chatContent.attach = JsonUtils.getString(content, "attach");
        chatContent.reportBeginDate = JsonUtils.getString(content, "reportBeginDate");
        chatContent.reportEndDate = JsonUtils.getString(content, "reportEndDate");

        return chatContent;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-cut first, then an exact class match, so an instance of a subclass never
        // equals a plain ChatContent.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatContent that = (ChatContent) o;

        // TextUtils.equals treats two nulls as equal but a null and "" as different. The order of
        // the checks only changes how soon a mismatch returns.
        if (!TextUtils.equals(status, that.status)) return false;
        if (!TextUtils.equals(localPath, that.localPath)) return false;
        if (!TextUtils.equals(text, that.text)) return false;
        if (!TextUtils.equals(type, that.type)) return false;
        if (!TextUtils.equals(version, that.version)) return false;
        if (!TextUtils.equals(width, that.width)) return false;
        if (!TextUtils.equals(height, that.height)) return false;
        if (!TextUtils.equals(length, that.length)) return false;
        if (!TextUtils.equals(id, that.id)) return false;
        if (!TextUtils.equals(name, that.name)) return false;
        if (!TextUtils.equals(url, that.url)) return false;
        if (!TextUtils.equals(duration, that.duration)) return false;
        if (!TextUtils.equals(audioType, that.audioType)) return false;
        if (!TextUtils.equals(title, that.title)) return false;
        if (!TextUtils.equals(datetime, that.datetime)) return false;
        if (!TextUtils.equals(image, that.image)) return false;
        if (!TextUtils.equals(content, that.content)) return false;
        if (!TextUtils.equals(avatar, that.avatar)) return false;
        if (!TextUtils.equals(groupName, that.groupName)) return false;
        if (!TextUtils.equals(token, that.token)) return false;
        if (!TextUtils.equals(groupId, that.groupId)) return false;
        if (!TextUtils.equals(applicantName, that.applicantName)) return false;
        if (!TextUtils.equals(applicantId, that.applicantId)) return false;
        if (!TextUtils.equals(approvalId, that.approvalId)) return false;
        if (!TextUtils.equals(approvalType, that.approvalType)) return false;
        if (!TextUtils.equals(lati, that.lati)) return false;
        if (!TextUtils.equals(longi, that.longi)) return false;
        if (!TextUtils.equals(objectType, that.objectType)) return false;
        if (!TextUtils.equals(subType, that.subType)) return false;
        if (!TextUtils.equals(attach, that.attach)) return false;
        if (!TextUtils.equals(reportBeginDate, that.reportBeginDate)) return false;
        if (!TextUtils.equals(reportEndDate, that.reportEndDate)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same 32 fields, in one array, that equals compares, so equal objects get
        // equal hashes. editable is excluded here as well.
        return Arrays.hashCode(new Object[]{status, localPath, text, type, version, width, height,
                length, id, name, url, duration, audioType, title, datetime, image, content,
                avatar, groupName, token, groupId, applicantName, applicantId, approvalId,
                approvalType, lati, longi, objectType, subType, attach, reportBeginDate,
                reportEndDate});
    }
}
