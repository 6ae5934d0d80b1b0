/*
 * Records one like: its id, the liked object's id and type, and the creator's id and info.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class LikeModel implements Serializable {
    public String id;
    public String objectId;
    public String objectType;
    public String createdById;
    public UserMeta createdByIdInfo;
}
