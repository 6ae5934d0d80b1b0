/*
 * Holds one payment-plan entry of a contract, with public fields that ContractPlanTypeAdapter
 * reads and writes by name. operations starts as an empty list.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class ContractPlan extends CrmModel {
    public long id;

    public long contractId;

    public String contractName;

    public int stage;

    public double receivable;

    public long owner;

    public UserMeta ownerInfo;

    public long paidDate;

    public String description;

    public String attachments;

    public List<CommonFileModel> newAttachments;

    public double paidAmount;

    public int payType;

    public int isInvoice;

    public String customerName;

    public List<String> operations = new ArrayList<>();
}
