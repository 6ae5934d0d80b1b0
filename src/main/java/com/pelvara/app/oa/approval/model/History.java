/*
 * Describes one entry in an approval flow's history: who acted, when, the outcome and reason,
 * attached files and images, and who the step was handed to. Entries can nest through
 * multiApprovalHistory, whose MultiHistory again holds History entries for parallel or race
 * approval steps.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

/**
 * 审批流程History的model
 */
public class History implements Serializable {
    @Expose
    private String owner;
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    @Expose
    private String result;//节点名称
    @Expose
    private String cause;//原因
    @Expose
    private List<Long> newScopeMbr;
    @Expose
    private String type;
    @Expose
    private String takenOverBy;//审批被替换的ID
    @Expose
    private List<CommonFileModel> attachments;
    @Expose
    private List<CommonFileModel> images;
    /**
     * Stays at -1 until a value is read in.
     */
    @Expose
    private int flowIndex = -1;
    @Expose
    private String source;
    @Expose
    private String target;
    @Expose
    private List<UserMeta> newScopeMbrInfo;
    @Expose
    private UserMeta ownerInfo;
    @Expose
    private MultiHistory multiApprovalHistory;
    private List<String> realOperatorList;
    private List<UserMeta> realOperatorListInfo;

    /**
     * Not exposed either, and defaults to false.
     */
    private boolean isEmptyMR; // 没有匹配到流程

    public int getFlowIndex() {
        return flowIndex;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public List<Long> getNewScopeMbr() {
        return newScopeMbr;
    }

    public List<UserMeta> getNewScopeMbrInfo() { return newScopeMbrInfo; }

    public void setNewScopeMbr(List<Long> newScopeMbr) {
        this.newScopeMbr = newScopeMbr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTakenOverBy() {
        return takenOverBy;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public UserMeta getOwnerInfo() {
        // Never returns null: a missing owner yields a new EmptyUserMeta placeholder on each call,
        // so two calls give distinct objects.
        return ownerInfo == null ? new UserMetaUtils.EmptyUserMeta() : ownerInfo;
    }

    public MultiHistory getMultiApprovalHistory() {
        return multiApprovalHistory;
    }

    public String getRealOperatorId() {
        // Only the first real operator counts. A list that ListUtils reports empty gives "" rather
        // than null, unlike getRealOperatorInfo, which returns null in that case.
        return ListUtils.isListEmpty(realOperatorList) ? "" : realOperatorList.get(0);
    }

    public UserMeta getRealOperatorInfo() {
        return ListUtils.isListEmpty(realOperatorListInfo) ? null : realOperatorListInfo.get(0);
    }

    public boolean isEmptyMR() {
        return isEmptyMR;
    }

    public enum Status {
        NOT_REACH,
        SUBMIT,
        PASS,
        REJECT,
        RETRACT,
        REJECT_BY_FINANCE,
        DELETE,
        DELEGATE,
        OBSOLETE,
        NOT_COMPLETE,
        JUMP_BY_ADMIN
    }
}
