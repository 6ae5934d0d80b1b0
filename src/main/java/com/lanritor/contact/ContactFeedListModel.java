package com.lanritor.contact;

import java.io.Serializable;

/**
 * One item of a contact's activity feed (activities/{sid}), with fields bound by name from the
 * server response. objectType is one of the feed codes 101, 103, 104, 105 or 106.
 */
public class ContactFeedListModel implements Serializable {

    public String objectType;
    public String objectId;
    public Long createdAt;
    public String title;
    public String content;
    public String[] images;
    public String attachTotal;

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String[] getImages() {
        return images;
    }
}
