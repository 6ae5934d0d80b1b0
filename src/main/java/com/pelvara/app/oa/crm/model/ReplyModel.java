/*
 * Serializable data holder for one reply: its text, creation time, the author's UserMeta, the id
 * it answers and that target's UserMeta, plus two attachment lists. Each field is only read
 * through its getter, and nothing in this class assigns them.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

/**
 * A reply in a CRM comment thread. A replyToId of 0 means it answers nobody in particular.
 */
public class ReplyModel implements Serializable {
    private String content;
    private long createdAt;
    private UserMeta createdByIdInfo;
    private int replyToId;
    private UserMeta replyToIdInfo;
    /**
     * Attachments are held as plain strings here, while newAttachments holds CommonFileModel
     * objects.
     */
    private List<String> attachments;
    private List<CommonFileModel> newAttachments;

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public int getReplyToId() {
        return replyToId;
    }

    public UserMeta getReplyToIdInfo() {
        return replyToIdInfo;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }
}
