/*
 * Serializable row of a report list holding id, title, content, creator, type, creation time,
 * attachments, tags and template name, plus the list-filter constants.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportListItem implements Serializable {

    private static final long serialVersionUID = 3402390344584685616L;
    /**LIST_TYPE_ALL : 全部工作日志, LIST_TYPE_CREATE : 我写的工作日志,
     * LIST_TYPE_RECIEVE : 我收到的工作日志, LIST_TYPE_SCOPE : 只看范围内工作日志;
     */
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_CREATE = 1;
    public static final int LIST_TYPE_RECIEVE = 2;
    public static final int LIST_TYPE_SCOPE = 4;

    public long id;
    public String title;
    public String content;
    public long createdById;
    public long type;
    public long createdAt;
    public ArrayList<CommonFileModel> newAttachments;
    public List<LabelModel> tagList;
    public UserMeta createdByIdInfo;
    public String templateName; // 汇报模板名

    /**
     * Equality rests on id alone, so a refreshed copy of the same report matches the old one in
     * List.contains, indexOf or remove.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ReportListItem)) {
            return false;
        } else if (((ReportListItem) obj).id == id) {
            return true;
        }
        return false;
    }

    /**
     * Builds an association reference from the id and the numeric type as decimal strings, plus
     * the title; content, attachments and tags are not carried over.
     */
    public AssociateData toAssociate() {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(id);
        data.type = String.valueOf(type);
        data.title = title;
        return data;
    }

}
