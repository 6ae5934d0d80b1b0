/*
 * Serializable data for one announcement row, which the list adapter reads for creator, time,
 * title, text, attachments, scope names and tags.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class AnnounceListItem implements Serializable{
    private static final long serialVersionUID = -3737481515973244125L;

    public String id;

    public String createdById;

    public UserMeta createdByIdInfo;

    public long createdAt;

    public String title;

    public String content;

    /**
     * These paths feed the row's attachment grid, while newAttachments only switches the
     * attachment icon.
     */
    public List<String> attachments;

    public List<CommonFileModel> newAttachments;

    public List<UserMeta> scopeInfo;

    public List<LabelModel> tagList;

}
