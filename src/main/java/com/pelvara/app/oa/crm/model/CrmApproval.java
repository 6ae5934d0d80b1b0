/*
 * Public-field record of one approval tied to a contract: who submitted and who approved it, when
 * each happened, a rejection reason, the linked customer, and a list of operation strings.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class CrmApproval {
    public static final String TYPE_DEAL = "DEAL";
    public static final String TYPE_REFUND = "REFUND";

    /**
     * Codes for the status field; because status is a plain int, nothing stops some other number
     * from being stored there.
     */
    public static final int STATUS_CONFIRMING = 0;   // 审批中
    public static final int STATUS_PASS = 1;         // 已通过
    public static final int STATUS_REJECT = 2;       // 已驳回
    public static final int STATUS_REPEAL = 3;       // 已撤销

    public long id;
    public String approvalType;
    public String description;
    public long createdById;
    public UserMeta createdByIdInfo;
    public long contractId;
    public String contractName;
    public String contractAmount;
    public long submittedAt;
    public long approvedById;
    public UserMeta approvedByIdInfo;
    public long approvedAt;
    public String rejectedReason;
    public int status;       // 0 待确认 1 审批通过 2 审批驳回 3 审批撤消
    public long customerId;
    public String customerName;

    /**
     * A new instance starts with an empty list rather than null.
     */
    public List<String> operations = new ArrayList<>();
}
