/*
 * Serializable contract record carrying its supplier, payment plan lines, invoice and payment
 * totals, attachments and approval trail. Two helpers turn parts that may be null into display
 * text.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class ContractModel implements Serializable {
    /**
     * A fixed serial id lets instances written before compatible field changes still be read back.
     * Changing the value makes stored data unreadable.
     */
    public static final long serialVersionUID = -639212550107955765L;
    public String id;
    public String name;
    public int status;      // 合同状态
    public int type;        // 合同类型
    public long createdById;//创建人
    public UserMeta createdByIdInfo;
    public long tenantId;
    public SupplierCustomer supplier;
    public List<Long> process;
    public String amount;
    public int permission;
    public String remark;
    public String number;
    public long projectId;
    public String projectName;
    public String supplierId;
    public long dueDate;
    public long signDate;
    public long signPsn;
    public UserMeta signPsnInfo;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public List<ContractApprovalHistory> reviews;
    public List<ContractSpec> spec;
    public ContractStat invoice;
    public ContractStat payReceive;
    public long createdAt;
    public boolean draft;

    /**
     * Returns the invoice receivables text. Falls back to "0.00" both when no invoice totals are
     * attached and when the value is null or empty.
     */
    public String getInvoiceReceivables(){
        if (invoice == null){
            return "0.00";
        }

        return TextUtils.isEmpty(invoice.receivables) ? "0.00" : invoice.receivables;
    }

    /**
     * Uses only the first review's label, so the list's order decides which status counts as
     * current. A null or empty list gives an empty string, but an unknown result code still gives
     * null.
     */
    public String getCurrApprovalStatus() {
        return reviews != null && reviews.size() > 0 ? reviews.get(0).getResult() : "";
    }

}
