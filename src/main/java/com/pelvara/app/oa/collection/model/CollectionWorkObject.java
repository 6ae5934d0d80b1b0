/*
 * Serializable payload of a saved work item: text fields as strings, plus attachments as a string
 * array and newAttachments as a CommonFileModel list.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class CollectionWorkObject implements Serializable{

    public String title;
    public String content;
    public String place;
    public String poi;
    public String dueDate;
    public String endAt;
    public String outdoorType;
    public String[] attachments;
    public List<CommonFileModel> newAttachments;
    public String[] principalIds;


}
