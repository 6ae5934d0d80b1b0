/*
 * Holds one contract record and converts it to and from AssociateData, a generic linked-item form
 * with an id string, a title and a meta payload. The single-item converters do the work, and the
 * list versions loop over them. The reverse list method is named convertAssociate2 because, after
 * erasure, a List parameter would clash with the forward list overload.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同
 */
public class ContractModel extends CrmModel {
    private static final long serialVersionUID = -4566737393582235226L;

    public long id;

    public long createdAt;

    public long tenantId;

    public long updatedAt;

    public String name;

    public long customerId;

    public String customerName;

    public UserMeta customerOwnerIdInfo;

    public OpportunityModel opportunity;

    public double paidAmount;

    public double unPaidAmount;

    public double totalAmount;

    public double discount;

    public double paidPercentage;

    public long signedDate;

    public UserMeta signedPersonInfo;

    public String customerSignedPerson;

    public int payType;

    public long startDate;

    public long endDate;

    public String contractNum;

    public String description;

    public String attachments;

    public List<CommonFileModel> newAttachments;

    public int dealStatus;

    public int lockEdit;

    public int lockDelete;

    /**
     * Starts as an empty list, so code that iterates it needs no null check unless something
     * assigns null.
     */
    public List<String> operations = new ArrayList<>();

    public List<CrmCustomFieldModel> crmCustomFieldModels;//自设定自定义字段

    /**
     * The id becomes its decimal string and the name becomes the title, while meta holds the whole
     * model as produced by JsonUtils.toMeta.
     */
    public static AssociateData convertAssociate(ContractModel contractModel){
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(contractModel.id);
        associateData.title = contractModel.name;
        associateData.meta = JsonUtils.toMeta(contractModel);
        return associateData;
    }
    /**
     * A null argument yields a blank ContractModel. When meta is present, the whole model is
     * rebuilt from it first. The id and title are then written over whatever meta held, so the
     * AssociateData fields win on conflict.
     */
    public static ContractModel convertAssociate(AssociateData associateData){
        ContractModel contractModel = new ContractModel();
        if(associateData!=null){
            if(associateData.meta!=null){
                contractModel = JsonUtils.fromMeta(associateData.meta,ContractModel.class);
            }
            contractModel.id = StringUtils.toLong(associateData.id);
            contractModel.name = associateData.title;
        }
        return contractModel;
    }

    /**
     * A null input gives an empty list, never null, and the output keeps the input order.
     */
    public static List<AssociateData> convertAssociate(List<ContractModel> contractModels){
        List<AssociateData> associateDatas = new ArrayList<>();
        if(contractModels!=null){
            for(ContractModel contractModel:contractModels){
                AssociateData associateData = convertAssociate(contractModel);
                associateDatas.add(associateData);
            }
        }
        return associateDatas;
    }

    /**
     * A null input gives an empty list. Each element goes through the single-item reverse
     * converter, so a null element becomes a blank ContractModel.
     */
    public static List<ContractModel> convertAssociate2(List<AssociateData> associateDatas){
        List<ContractModel> contractModels = new ArrayList<>();
        if(associateDatas!=null){
            for(AssociateData associateData:associateDatas){
                ContractModel contractModel = convertAssociate(associateData);
                contractModels.add(contractModel);
            }
        }
        return contractModels;
    }
}
