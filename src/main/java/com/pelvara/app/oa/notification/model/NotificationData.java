/*
 * Serializable notification record with string fields, the creator's UserMeta and a nested
 * LastSubject; it can be parsed from JSON text and can supply the last subject's avatar.
 */
package com.pelvara.app.oa.notification.model;

import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class NotificationData implements Serializable {
    public static final String likeObjectType = "302";
    public String id;
    public String objectId;
    public String objectType;
    public String url;
    public String subType;
    public String createdById;
    public UserMeta createdByIdInfo;
    public LastSubject lastSubjectMessage;
    public String title;
    public String status;
    public String unread;

    public String atFlag;
    public String meFlag;
    public String atGroupFlag;

    public static class LastSubject implements Serializable {
        public UserMeta createdByIdInfo;
        public long createdAt;
        public String operation;
    }

    /**
     * Returns the last subject creator's avatar, or an empty string when the message, its creator
     * info or the avatar is null, so callers always get a non-null value.
     */
    public String getLastSubjectAvatar() {
        if (lastSubjectMessage != null && lastSubjectMessage.createdByIdInfo != null) {
            if (lastSubjectMessage.createdByIdInfo.avatar != null) {
                return lastSubjectMessage.createdByIdInfo.avatar;
            }
        }
        return "";
    }

    public static NotificationData fromJson(String string) {
        return JsonUtils.fromJson(string, NotificationData.class);
    }
}
