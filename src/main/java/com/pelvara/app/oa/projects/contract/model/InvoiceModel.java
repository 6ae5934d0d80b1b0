/*
 * Serializable invoice record linked to a contract by id and name. It holds type, amount and
 * number as text, dates as long values, status and permission codes, attachments in two list
 * forms, and the approval trail as ContractApprovalHistory entries.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class InvoiceModel implements Serializable{
    public String id;
    public long tenantId;
    public long createdById;
    public String contractId;
    public String contractName;
    public String invoiceTypeId;
    public String invoiceType;
    public String amount;
    public String number;
    public long createdAt;
    public long updatedAt;
    public long updatedById;
    public List<Long> process;
    public List<String> attachments;        // 附件
    public List<CommonFileModel> newAttachments;
    public UserMeta createdByIdInfo;
    public int status;      //发票状态
    public long invoiceDate;
    public int type;        //发票类型
    public int permission;
    public String remark; // 备注
    public List<ContractApprovalHistory> reviews;   //总审批历史
}
