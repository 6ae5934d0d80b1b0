/*
 * Holds one approval entry for the approval lists and converts it to and from AssociateData. It
 * carries the entry's parties, times, review history and the operator data used for role checks.
 * Converting to AssociateData packs the whole item as JSON into the meta string. Converting back
 * parses that string and then overwrites id, type and title from the wrapper's own fields.
 * Equality and hashing use id alone, so items with the same id match in sets and maps even when
 * other fields differ.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalListItem implements Serializable {
    /**
     * Codes stored in listType: 0 to 3 are the current variants and 4 to 7 the history variants in
     * the same order, so adding 4 to a current code gives its history code, e.g.
     * LIST_TYPE_CURRENT_TO_ME 2 pairs with LIST_TYPE_HISTORY_TO_ME 6.
     */
    public static final int LIST_TYPE_CURRENT_ALL = 0;
    public static final int LIST_TYPE_CURRENT_MY_APPROVAL = 1;
    public static final int LIST_TYPE_CURRENT_TO_ME = 2;
    public static final int LIST_TYPE_CURRENT_NOTIFY_ME = 3;
    public static final int LIST_TYPE_HISTORY_ALL = 4;
    public static final int LIST_TYPE_HISTORY_MY_APPROVAL = 5;
    public static final int LIST_TYPE_HISTORY_TO_ME = 6;
    public static final int LIST_TYPE_HISTORY_NOTIFY_ME = 7;

    /**
     * Kept fixed so Java serialization checks pass across compatible field changes; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5850196020594428210L;

    public String id;
    public String type; // 审批类型
    /**
     * Read in this class only by isEmptyRole, which hands it to DataPreprocessUtil together with
     * realOperatorListInfo.
     */
    public Map<String, List<String>> mrMap;
    public Meta meta;
    /**
     * Searched in list order by getCurrentApprovalNode; when null there is no current node.
     */
    public ArrayList<History> reviews;

    public int status; // 审批状态
    public int bePushed;
    public UserMeta ownerInfo; // 审批发起人
    public UserMeta approverInfo; // 当前{待}审批人
    public List<UserMeta> approvalListInfo; // 待审批人列表
    public long startTime;  // 审批发起时间
    public long lastUpdateTime;
    public String title;
    public int listType; // 展示类型
    public boolean dealingMark; // 审批操作中
    public List<String> realOperatorList; // 当前{待}审批人id列表
    public List<UserMeta> realOperatorListInfo; // 当前{待}审批人信息
    public String comment;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApprovalListItem item = (ApprovalListItem) o;

        return id != null ? id.equals(item.id) : item.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Strips <em> and </em> markers from the title, e.g. "Trip <em>request</em>" becomes "Trip
     * request", so title must be non-null. meta receives the whole item as JSON, not just these
     * fields, so the reverse conversion can rebuild it.
     */
    public static AssociateData convertAssociate(ApprovalListItem approvalListItem) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(approvalListItem.id);
        associateData.title = approvalListItem.title.replace("<em>", "").replace("</em>", "");
        associateData.type = approvalListItem.type;
        associateData.meta = JsonUtils.toJson(approvalListItem);
        return associateData;
    }

    /**
     * A null argument gives an empty item, not null, and a null meta keeps the empty item with
     * only id, type and title set. The wrapper's id, type and title are applied after parsing, so
     * they win over the values inside meta.
     */
    public static ApprovalListItem convertAssociate(AssociateData associateData) {
        ApprovalListItem item = new ApprovalListItem();
        if (associateData != null) {
            if (associateData.meta != null) {
                item = JsonUtils.fromJson(associateData.meta, ApprovalListItem.class);
            }
            item.id = associateData.id;
            item.type = associateData.type;
            item.title = associateData.title;
        }
        return item;
    }

    /**
     * Converts each item in order; a null list gives an empty list.
     */
    public static List<AssociateData> convertAssociate(List<ApprovalListItem> approvalListItems) {

        ArrayList<AssociateData> as = new ArrayList<>();

        if (approvalListItems != null) {
            for (ApprovalListItem approvalListItem : approvalListItems) {
                as.add(ApprovalListItem.convertAssociate(approvalListItem));
            }
        }

        return as;
    }

    /**
     * Cannot share the name convertAssociate with the list overload above, because both parameter
     * types erase to List. A null list gives an empty list, and each element goes through the
     * single-item reverse conversion in order.
     */
    public static List<ApprovalListItem> convertAssociate2(List<AssociateData> associateDatas) {
        ArrayList<ApprovalListItem> approvalListItems = new ArrayList<>();

        if (associateDatas != null) {
            for (AssociateData associateData : associateDatas) {
                approvalListItems.add(ApprovalListItem.convertAssociate(associateData));
            }
        }

        return approvalListItems;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters return this so calls chain, e.g. new ApprovalListItem().setId(a).setType(b).
     */
    public ApprovalListItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApprovalListItem setType(String type) {
        this.type = type;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public ApprovalListItem setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getBePushed() {
        return bePushed;
    }

    public ApprovalListItem setBePushed(int bePushed) {
        this.bePushed = bePushed;
        return this;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public ApprovalListItem setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
        return this;
    }

    public UserMeta getApproverInfo() {
        return approverInfo;
    }

    public ApprovalListItem setApproverInfo(UserMeta approverInfo) {
        this.approverInfo = approverInfo;
        return this;
    }

    public List<UserMeta> getApprovalListInfo() {
        return approvalListInfo;
    }

    public ApprovalListItem setApprovalListInfo(List<UserMeta> approvalListInfo) {
        this.approvalListInfo = approvalListInfo;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public ApprovalListItem setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public ApprovalListItem setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ApprovalListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getListType() {
        return listType;
    }

    public ApprovalListItem setListType(int listType) {
        this.listType = listType;
        return this;
    }

    public Meta getMeta() {
        return meta;
    }

    public ApprovalListItem setMeta(Meta meta) {
        this.meta = meta;
        return this;
    }

    public boolean getDealingMark() {
        return dealingMark;
    }

    public ApprovalListItem setDealingMark(boolean dealingMark) {
        this.dealingMark = dealingMark;

        return this;
    }

    public String getComment() {
        return comment;
    }

    public ApprovalListItem setComment(String comment) {
        this.comment = comment;

        return this;
    }

    /**
     * The answer is computed entirely by DataPreprocessUtil from the given user plus this item's
     * mrMap and realOperatorListInfo.
     */
    public boolean isEmptyRole(UserMeta userMeta) {
        return DataPreprocessUtil.isDelegateUnavailable(userMeta, mrMap, realOperatorListInfo);
    }

    /**
     * Returns the first review in list order whose result is the string "0" or "9" and whose
     * flowIndex is zero or more; later matches are ignored. Returns null when reviews is null or
     * nothing matches; TextUtils.equals tolerates a null result.
     */
    public History getCurrentApprovalNode() {
        if (reviews != null) {
            for (final History history : reviews) {
                if ((TextUtils.equals(history.getResult(), "0") || TextUtils.equals(history.getResult(), "9"))
                        && history.getFlowIndex() >= 0) {
                    return history;
                }
            }
            return null;
        }
        return null;
    }

    public boolean isRaceApproval() {
        History history = getCurrentApprovalNode();

        // False when there is no current node or it has no multi-approval history; true only when
        // that history's process item type is 2.
        return !(history == null || history.getMultiApprovalHistory() == null) && history.getMultiApprovalHistory().getProcessItemType() == 2;
    }
}
