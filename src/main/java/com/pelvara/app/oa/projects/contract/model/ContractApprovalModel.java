/*
 * Serializable record for one approval list item: id, title, type and status codes, creation time,
 * owner id with user details, and the amount kept as text.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class ContractApprovalModel implements Serializable{
    public String id;       // 审批id
    public String title;
    public int type;
    public long createdAt; // 创建时间
    public UserMeta ownerIdInfo;  // 相关信息
    public long ownerId;    // 所有者
    public int status;
    public int modelType;
    public String amount;
}
