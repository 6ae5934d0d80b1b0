/*
 * Holds the items linked to a record, one AssociateData list per association kind, each kind named
 * by one of the string keys below. setData, getData and isEmpty(key) route a key to its field
 * through a switch. MapToRelatedModel and RelatedModelToMap convert between this model and a
 * key-to-AssociateType map, and createType builds a type object for a key. buildCreateJson makes a
 * reduced copy of the non-empty lists for sending. The class is Serializable and is paired with a
 * Gson adapter that writes the same fields.
 */
package com.pelvara.app.oa.associate.model;

import com.pelvara.app.oa.associate.AssociateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联实体
 */
public class RelateModel implements Serializable {

    /**
     * These keys are the switch labels for every key-based method here, so a new kind needs a
     * constant, a field and a case in each switch. crm_contact is the only key that differs from
     * its field name, crmContact.
     */
    public static final String RELATE_TYPE_APPROVAL = "approval";         //审批
    public static final String RELATE_TYPE_CONTRACT = "contract";         //合同
    public static final String RELATE_TYPE_CUSTOMER = "customer";         //客户
    public static final String RELATE_TYPE_CRM_CONTACT = "crm_contact";      //联系人
    public static final String RELATE_TYPE_PROJECT = "project";         //项目
    public static final String RELATE_TYPE_REPORT = "report";         //汇报
    public static final String RELATE_TYPE_TASK = "task";            //项目-任务
    public static final String RELATE_TYPE_SCHEDULE = "schedule";       //项目-日程
    public static final String RELATE_TYPE_VOTE = "vote";           //投票
    public static final String RELATE_TYPE_OUTDOOR = "outdoor";         //外勤发布
    public static final String RELATE_TYPE_OUTDOORPLAN = "outdoorPlan";     //外勤计划
    public static final String RELATE_TYPE_SHARE = "share";          //文件库分享
    public static final String RELATE_TYPE_ANNOUNCE = "announce";       //公告

    /**
     * Fixed so that serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 2990114936851594041L;
    /**
     * 关联的客户列表
     */
    public List<AssociateData> customer;
    /**
     * 关联的合同列表
     */
    public List<AssociateData> contract;
    /**
     * 关联的联系人列表
     */
    public List<AssociateData> crmContact;
    /**
     * 关联的审批列表
     */
    public List<AssociateData> approval;
    /**
     * 关联的项目列表
     */
    public List<AssociateData> project;
    /**
     * 关联的项目汇报列表
     */
    public List<AssociateData> report;
    /**
     * 关联的项目任务列表
     */
    public List<AssociateData> task;
    /**
     * 关联的项目日程列表
     */
    public List<AssociateData> schedule;

    /**
     * 关联的投票
     */
    public List<AssociateData> vote;
    /**
     * 关联的外勤
     */
    public List<AssociateData> outdoor;
    /**
     * 关联的外勤计划
     */
    public List<AssociateData> outdoorPlan;
    /**
     * 关联的公共库文件
     */
    public List<AssociateData> share;

    /**
     * 关联的公告
     */
    public List<AssociateData> announce;


    /**
     * A key with no case is ignored without error. Switching on a null String throws
     * NullPointerException, so key must not be null. The list is stored by reference, not copied.
     */
    public void setData(String key, List<AssociateData> value) {
        switch (key) {
            case RELATE_TYPE_CUSTOMER:
                this.customer = value;
                break;
            case RELATE_TYPE_CONTRACT:
                this.contract = value;
                break;
            case RELATE_TYPE_CRM_CONTACT:
                this.crmContact = value;
                break;
            case RELATE_TYPE_APPROVAL:
                this.approval = value;
                break;
            case RELATE_TYPE_PROJECT:
                this.project = value;
                break;
            case RELATE_TYPE_REPORT:
                this.report = value;
                break;
            case RELATE_TYPE_TASK:
                this.task = value;
                break;
            case RELATE_TYPE_SCHEDULE:
                this.schedule = value;
                break;
            case RELATE_TYPE_VOTE:
                this.vote = value;
                break;
            case RELATE_TYPE_OUTDOOR:
                this.outdoor = value;
                break;
            case RELATE_TYPE_SHARE:
                this.share = value;
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                this.outdoorPlan = value;
                break;
            case RELATE_TYPE_ANNOUNCE:
                this.announce = value;
                break;
        }
    }

    /**
     * Returns null both for a key with no case and for a known kind whose list was never set, so
     * callers cannot tell the two apart from the result.
     */
    public List<AssociateData> getData(String key) {
        List<AssociateData> result = null;
        switch (key) {
            case RELATE_TYPE_CUSTOMER:
                result = this.customer;
                break;
            case RELATE_TYPE_CONTRACT:
                result = this.contract;
                break;
            case RELATE_TYPE_CRM_CONTACT:
                result = this.crmContact;
                break;
            case RELATE_TYPE_APPROVAL:
                result = this.approval;
                break;
            case RELATE_TYPE_PROJECT:
                result = this.project;
                break;
            case RELATE_TYPE_REPORT:
                result = this.report;
                break;
            case RELATE_TYPE_TASK:
                result = this.task;
                break;
            case RELATE_TYPE_SCHEDULE:
                result = this.schedule;
                break;
            case RELATE_TYPE_VOTE:
                result = this.vote;
                break;
            case RELATE_TYPE_OUTDOOR:
                result = this.outdoor;
                break;
            case RELATE_TYPE_SHARE:
                result = this.share;
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                result = this.outdoorPlan;
                break;
            case RELATE_TYPE_ANNOUNCE:
                result = this.announce;
                break;
        }

        return result;
    }

    /**
     * Each entry's list is assigned by reference from the type's data field, so later changes to
     * that list show through the model. Entries whose key has no case are skipped. Kinds absent
     * from the map stay null.
     */
    public static RelateModel MapToRelatedModel(Map<String, AssociateType> map) {
        RelateModel relateModel = new RelateModel();
        Iterator<Map.Entry<String, AssociateType>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AssociateType> entry = iterator.next();
            String key = entry.getKey();
            AssociateType type = entry.getValue();

            // Every key constant has a case here, including task, schedule, share and announce.
            switch (key) {
                case RELATE_TYPE_CUSTOMER:
                    relateModel.customer = type.data;
                    break;
                case RELATE_TYPE_CONTRACT:
                    relateModel.contract = type.data;
                    break;
                case RELATE_TYPE_CRM_CONTACT:
                    relateModel.crmContact = type.data;
                    break;
                case RELATE_TYPE_APPROVAL:
                    relateModel.approval = type.data;
                    break;
                case RELATE_TYPE_PROJECT:
                    relateModel.project = type.data;
                    break;
                case RELATE_TYPE_REPORT:
                    relateModel.report = type.data;
                    break;
                case RELATE_TYPE_TASK:
                    relateModel.task = type.data;
                    break;
                case RELATE_TYPE_SCHEDULE:
                    relateModel.schedule = type.data;
                    break;
                case RELATE_TYPE_VOTE:
                    relateModel.vote = type.data;
                    break;
                case RELATE_TYPE_OUTDOOR:
                    relateModel.outdoor = type.data;
                    break;
                case RELATE_TYPE_OUTDOORPLAN:
                    relateModel.outdoorPlan = type.data;
                    break;
                case RELATE_TYPE_SHARE:
                    relateModel.share = type.data;
                    break;
                case RELATE_TYPE_ANNOUNCE:
                    relateModel.announce = type.data;
                    break;
            }
        }

        return relateModel;
    }

     /**
      * Returns null for task and schedule, for keys with no case such as share and announce, and
      * for any other string, so callers must check the result. Each call makes a new instance.
      */
     public static AssociateType createType(@Type String type){
         AssociateType result = null;
         switch (type) {
             case RELATE_TYPE_CUSTOMER:
                 result= new CustomerAssociateType();
                 break;
             case RELATE_TYPE_CONTRACT:
                 result= new ContractAssociateType();
                 break;
             case RELATE_TYPE_CRM_CONTACT:
                 result= new CrmContactAssociateType();
                 break;
             case RELATE_TYPE_APPROVAL:
                 result= new ApprovalAssociateType();
                 break;
             case RELATE_TYPE_PROJECT:
                 result= new ProjectAssociateType();
                 break;
             case RELATE_TYPE_REPORT:
                 result= new ReportAssociateType();
                 break;
             case RELATE_TYPE_TASK:
                 break;
             case RELATE_TYPE_SCHEDULE:
                 break;
             case RELATE_TYPE_VOTE:
                 result= new VoteAssociateType();
                 break;
             case RELATE_TYPE_OUTDOOR:
                 result= new OutdoorAssociateType();
                 break;
             case RELATE_TYPE_OUTDOORPLAN:
                 result= new OutdoorPlanAssociateType();
                 break;
         }
         return result;

     }
    /**
     * 转换成map
     */
    public static Map<String, AssociateType> RelatedModelToMap(AssociateManager manager, RelateModel relateModel) {
        // The LinkedHashMap keeps insertion order, so entries come out as customer, contract,
        // crmContact, approval, project, outdoor, outdoorPlan, vote, report. Task, schedule, share
        // and announce are never added. A null model gives an empty map.
        Map<String, AssociateType> map = new LinkedHashMap<>();
        // A list that is empty but not null still produces an entry, because the checks below test
        // only for null.
        if (relateModel != null) {
            if (relateModel.customer != null) {
                // A type object the manager already holds is reused and its data replaced through
                // setDataList, so the map and the manager then share that instance. A new instance
                // is made only when the manager has none for the key.
                AssociateType type = manager.getType(RELATE_TYPE_CUSTOMER);
                if (type == null) {
                    type = new CustomerAssociateType();
                }
                type.setDataList(relateModel.customer);
                map.put(RELATE_TYPE_CUSTOMER, type);
            }
            if (relateModel.contract != null) {
                AssociateType type = manager.getType(RELATE_TYPE_CONTRACT);
                if (type == null) {
                    type = new ContractAssociateType();
                }
                type.setDataList(relateModel.contract);
                map.put(RELATE_TYPE_CONTRACT, type);
            }
            if (relateModel.crmContact != null) {
                AssociateType type = manager.getType(RELATE_TYPE_CRM_CONTACT);
                if (type == null) {
                    type = new CrmContactAssociateType();
                }
                type.setDataList(relateModel.crmContact);
                map.put(RELATE_TYPE_CRM_CONTACT, type);
            }
            if (relateModel.approval != null) {
                AssociateType type = manager.getType(RELATE_TYPE_APPROVAL);
                if (type == null) {
                    type = new ApprovalAssociateType();
                }
                type.setDataList(relateModel.approval);
                map.put(RELATE_TYPE_APPROVAL, type);
            }
            if (relateModel.project != null) {
                AssociateType type = manager.getType(RELATE_TYPE_PROJECT);
                if (type == null) {
                    type = new ProjectAssociateType();
                }
                type.setDataList(relateModel.project);
                map.put(RELATE_TYPE_PROJECT, type);
            }

            if (relateModel.outdoor != null) {
                AssociateType type = manager.getType(RELATE_TYPE_OUTDOOR);
                if (type == null) {
                    type = new OutdoorAssociateType();
                }
                type.setDataList(relateModel.outdoor);
                map.put(RELATE_TYPE_OUTDOOR, type);
            }

            if (relateModel.outdoorPlan != null) {
                AssociateType type = manager.getType(RELATE_TYPE_OUTDOORPLAN);
                if (type == null) {
                    type = new OutdoorPlanAssociateType();
                }
                type.setDataList(relateModel.outdoorPlan);
                map.put(RELATE_TYPE_OUTDOORPLAN, type);
            }

            if (relateModel.vote != null) {
                AssociateType type = manager.getType(RELATE_TYPE_VOTE);
                if (type == null) {
                    type = new VoteAssociateType();
                }
                type.setDataList(relateModel.vote);
                map.put(RELATE_TYPE_VOTE, type);
            }
            if (relateModel.report != null) {
                AssociateType type = manager.getType(RELATE_TYPE_REPORT);
                if (type == null) {
                    type = new ReportAssociateType();
                }
                type.setDataList(relateModel.report);
                map.put(RELATE_TYPE_REPORT, type);
            }

        }
        return map;
    }

    /**
     * True only when all thirteen lists are null or of size zero, so one item in any kind makes
     * the model non-empty.
     */
    public boolean isEmpty() {
        return (customer == null || customer.size() == 0)
                && (contract == null || contract.size() == 0)
                && (crmContact == null || crmContact.size() == 0)
                && (approval == null || approval.size() == 0)
                && (vote == null || vote.size() == 0)
                && (project == null || project.size() == 0)
                && (outdoor == null || outdoor.size() == 0)
                && (outdoorPlan==null||outdoorPlan.size()==0)
                && (report == null || report.size() == 0)
                && (schedule == null || schedule.size() == 0)
                && (share == null||share.size()==0)
                && (task == null||task.size()==0)
                && (announce==null||announce.size()==0)
                ;
    }

    /**
     * Treats null and size zero alike. The default branch makes any unknown key count as empty.
     */
    public boolean isEmpty(String key) {
        boolean isEmpty = false;
        switch (key) {
            case RELATE_TYPE_CUSTOMER:
                if (customer == null || customer.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_CONTRACT:
                if (contract == null || contract.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_CRM_CONTACT:
                if (crmContact == null || crmContact.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_APPROVAL:
                if (approval == null || approval.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_VOTE:
                if (vote == null || vote.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_PROJECT:
                if (project == null || project.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_OUTDOOR:
                if (outdoor == null || outdoor.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                if (outdoorPlan==null||outdoorPlan.size()==0) {
                    isEmpty=true;
                }
                break;
            case RELATE_TYPE_REPORT:
                if (report == null || report.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_SCHEDULE:
                if (schedule == null || schedule.size() == 0) {
                    isEmpty = true;
                }
                break;
            case RELATE_TYPE_SHARE:
                if(share==null||share.size()==0){
                    isEmpty=true;
                }
                break;
            case RELATE_TYPE_TASK:
                if(task==null||task.size()==0){
                    isEmpty=true;
                }
                break;
            case RELATE_TYPE_ANNOUNCE:
                if(announce==null||announce.size()==0){
                    isEmpty=true;
                }
                break;
            default:
                isEmpty = true;
                break;
        }

        return isEmpty;
    }

    /**
     * 复制非空的关联列表，只保留id等字段
     */
    public RelateModel buildCreateJson(boolean needMeta) {
        // Only lists that isEmpty(key) reports as non-empty are copied, so an empty list in this
        // model becomes null in the copy and the Gson adapter then omits it. The isEmpty checks
        // also keep toIds from being called with a null list.
        RelateModel createModel = new RelateModel();

        if (!isEmpty(RELATE_TYPE_CUSTOMER)) {
            createModel.customer = toIds(this.customer,false,needMeta);
        }

        if (!isEmpty(RELATE_TYPE_CONTRACT)) {
            createModel.contract = toIds(this.contract,false,needMeta);
        }

        if (!isEmpty(RELATE_TYPE_CRM_CONTACT)) {
            createModel.crmContact = toIds(this.crmContact,false,needMeta);
        }

        if (!isEmpty(RELATE_TYPE_APPROVAL)) {
            // Approval is the only kind whose copies keep the type field.
            createModel.approval = toIds(this.approval,true,needMeta);
        }

        if (!isEmpty(RELATE_TYPE_VOTE)) {
            createModel.vote = toIds(this.vote,false,needMeta);
        }
        if (!isEmpty(RELATE_TYPE_PROJECT)) {
            createModel.project = toIds(this.project,false,needMeta);
        }
        if (!isEmpty(RELATE_TYPE_OUTDOOR)) {
            createModel.outdoor = toIds(this.outdoor,false,needMeta);
        }
        if (!isEmpty(RELATE_TYPE_OUTDOORPLAN)) {
            createModel.outdoorPlan = toIds(this.outdoorPlan,false,needMeta);
        }
        if (!isEmpty(RELATE_TYPE_REPORT)) {
            createModel.report = toIds(this.report,false,needMeta);
        }

        if (!isEmpty(RELATE_TYPE_SCHEDULE)) {
            createModel.schedule = toIds(this.schedule,false,needMeta);
        }

        if(!isEmpty(RELATE_TYPE_SHARE)){
            createModel.share=toIds(this.share,false,needMeta);
        }

        if(!isEmpty(RELATE_TYPE_TASK)){
            createModel.task=toIds(this.task,false,needMeta);
        }

        if(!isEmpty(RELATE_TYPE_ANNOUNCE)){
            createModel.announce=toIds(this.announce,false,needMeta);
        }

        return createModel;
    }

    /**
     * Builds new AssociateData objects, so changes to the result do not touch the source items. Id
     * and title are always copied, type only when isApproval is true, and showMeta with meta only
     * when needMeta is true. A null list throws NullPointerException in the loop.
     */
    public static List<AssociateData> toIds(List<AssociateData> list,boolean isApproval,boolean needMeta){
        List<AssociateData> result = new ArrayList<>();
        for (AssociateData data : list) {
            AssociateData associateData = new AssociateData();
            associateData.id = data.id;
            associateData.title = data.title;
            if(isApproval) {
                associateData.type = data.type;
            }
            if(needMeta){
                associateData.showMeta=data.showMeta;
                associateData.meta=data.meta;
            }
            result.add(associateData);
        }
        return result;
    }

    /**
     * A field pair counts as equal only when both are null or when this side's list equals the
     * other's. The first clause of each pair fails when this side is null but the other is not.
     * The second compares via List.equals, which returns false against null. So null and an empty
     * list are unequal, and element equality rests on AssociateData.equals. A non-RelateModel
     * argument, including null, gives false.
     */
    @Override
    public boolean equals(Object obj){
        boolean result=false;
        if(obj instanceof RelateModel){
            RelateModel relateModel=(RelateModel)obj;
            if((this.customer!=null||relateModel.customer==null)&&(this.customer==null||this.customer.equals(relateModel.customer))&&
            (this.contract!=null||relateModel.contract==null)&&(this.contract==null||this.contract.equals(relateModel.contract))&&
            (this.crmContact!=null||relateModel.crmContact==null)&&(this.crmContact==null||this.crmContact.equals(relateModel.crmContact))&&
            (this.approval!=null||relateModel.approval==null)&&(this.approval==null||this.approval.equals(relateModel.approval))&&
            (this.project!=null||relateModel.project==null)&&(this.project==null||this.project.equals(relateModel.project))&&
            (this.report!=null||relateModel.report==null)&&(this.report==null||this.report.equals(relateModel.report))&&
            (this.task!=null||relateModel.task==null)&&(this.task==null||this.task.equals(relateModel.task))&&
            (this.schedule!=null||relateModel.schedule==null)&&(this.schedule==null||this.schedule.equals(relateModel.schedule))&&
            (this.vote!=null||relateModel.vote==null)&&(this.vote==null||this.vote.equals(relateModel.vote))&&
            (this.outdoor!=null||relateModel.outdoor==null)&&(this.outdoor==null||this.outdoor.equals(relateModel.outdoor))&&
            (this.outdoorPlan!=null||relateModel.outdoorPlan==null)&&(this.outdoorPlan==null||this.outdoorPlan.equals(relateModel.outdoorPlan))&&
            (this.share!=null||relateModel.share==null)&&(this.share==null||this.share.equals(relateModel.share))&&
            (this.announce!=null||relateModel.announce==null)&&(this.announce==null||this.announce.equals(relateModel.announce))
                    ){
                result=true;
            }
        }

        return result;
    }


}
