/*
 * Serializable payment record linked to a contract and to one payment plan line, both through
 * specId and as an embedded ContractSpec. It also holds the payer's id and user details, amount as
 * text, status, type and permission codes, attachments, and an approval trail of
 * ContractApprovalHistory entries.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class RecordModel implements Serializable{
    public String id;
    public long tenantId;
    public long createdById;
    public UserMeta createdByIdInfo;
    public String contractId;
    public String contractName;
    public String payTypeId;
    public String payType;
    public String amount;
    public long createdAt;
    public long updatedAt;
    public long updatedById;
    public List<Long> process;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public List<ContractApprovalHistory> reviews;    //总审批历史
    public String remark; // 备注
    public String specId;
    public int status;  //回款记录状态
    public long payPsn;
    public UserMeta payPsnInfo;
    public String name;
    public long payDate;
    public int type;        //付款记录类型
    public int permission;
    public ContractSpec contractSpec;   //对应的回款计划信息
}
