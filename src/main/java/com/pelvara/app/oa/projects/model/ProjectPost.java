/*
 * Serializable record of one project post: its author and creation time, the content and its
 * previous text, the counts, the addressing arrays, likers, attachments and additions. Identifiers
 * and the creation time are strings, and counters and kinds are ints. ProjectPostTypeAdapter maps
 * these fields to JSON keys of the same names.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectPost implements Serializable {

    public String id;
    public String createdById;
    public String createdAt;
    public int commentCount;
    public int likeCount;
    /**
     * The older attachments form is a plain string array, while newAttachments holds file models;
     * both are kept, and the adapter writes each one only when it is non-null.
     */
    public String[] attachments;
    public String content;
    public String[] scope;
    public String[] atScope;
    public String[] atUser;
    public String[] atGroup;
    public int unread;
    public int workType;
    public ArrayList<BasicDetailModel.Liker> likeList;
    public List<CommonFileModel> newAttachments;
    public int version;
    public List<AdditionModel> addition;
    public String oldContent;
    public String title;
    public String objectId;
    public int relatedType;
    public int relatedStatus;
    public String type;
}
