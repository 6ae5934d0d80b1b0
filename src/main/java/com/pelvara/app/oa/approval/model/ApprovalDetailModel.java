/*
 * Holds the details of one approval item as public Serializable fields, filled by the JSON adapter
 * in this document; every setter returns this so calls can chain. Beyond plain accessors, a few
 * methods derive state. getTitle prefers the first category's name over meta's title.
 * getCurrentApprovalNode walks reviews in order and takes the first entry whose result is "0" or
 * "9" with a non-negative flow index. getCurrentIndex, isParallelApproval, isRaceApproval and
 * processedInParallelApproval all read that one node, so changing its rule shifts all four. Three
 * list and map getters return empty containers in place of null.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 报销 bean */

public class ApprovalDetailModel implements Serializable {
    /**
     * Fields are public so the adapter in this document reads and writes them directly, bypassing
     * the getters.
     */
    public String id;
    public String name;
    public String type;
    public String status;
    public String owner;
    public String approver;
    public List<Long> approverList; // 申请通过后审批人列表变成数字型ID
    public UserMeta ownerInfo;
    public UserMeta approverInfo; // 申请未通过前审批人信息
    public List<UserMeta> approvalListInfo; // 申请通过后审批人信息列表
    public List<String> realOperatorList; // 审批节点当前处理人ID
    public List<UserMeta> realOperatorListInfo; // 审批节点当前处理人信息(由userMeta组成)
    public Map<String,List<String>> mrMap;
    /**
     * getTitle does not read this field, since it derives its text from categories or meta; this
     * value is only set through setTitle and carried through JSON.
     */
    public String title;
    public String number;

    /**
     * Primitive, so it stays false unless the JSON says otherwise; the adapter always writes it.
     */
    public boolean isBlocked;
    public String amount;
    public String startTime;
    public String lastUpdateTime;
    public String processId;

    public Meta meta;
    public ArrayList<String> process;
    public ArrayList<History> reviews;
    public ArrayList<TimeValuePair> containFestivalPeriods;
    public ArrayList<TimeValuePair> containRestPeriods;
    public ArrayList<String> scopeList;
    public ArrayList<ApprovalOptionsModel> categories;
    /**
     * Option values keyed by name with untyped values; propertiesIscaserequired looks up
     * isCaseRequired here.
     */
    public Map<String, Object> optionsProperties;
    public RelateModel relate;

    public boolean dealingMark; // 标志是否处于有可以处理的节点

    /**
     * True only when the key exists and its value is a Boolean true; a null map, a missing key or
     * a value such as the string "true" all give false.
     */
    public boolean propertiesIscaserequired(){
        if(optionsProperties!=null && optionsProperties.containsKey("isCaseRequired")){
            Object obj =optionsProperties.get("isCaseRequired");
            if(obj instanceof Boolean){
                return (boolean)obj;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        // Labels the output Reimburse and leaves out several fields such as ownerInfo and the
        // period lists; relate is appended after the run of dashes.
        return "Reimburse [id=" + id + ", name=" + name + ", type=" + type
                + ", status=" + status + ", owner=" + owner + ", approver="
                + approver + ", title=" + title + ", number=" + number
                + ", amount=" + amount + ", startTime=" + startTime
                + ", processId=" + processId + ", meta=" + meta + ", process="
                + process + ", reviews=" + reviews + ", categories="
                + categories + "]---------------------------------" + relate;
    }

    public boolean hasAssociate(){
        // A null relate counts as no association; otherwise RelateModel's own isEmpty decides.
        if(relate != null && !relate.isEmpty()){
            return true;
        }
        return false;
    }

    public String getTitle(){
        // Order of choice: a non-null name on the first category wins, then meta's title, then an
        // empty string when meta is null; e.g. categories [{name:"Travel"}] give "Travel" even if
        // meta has a title.
        if(categories != null && categories.size() > 0){
            ApprovalOptionsModel options = categories.get(0);
            if(options != null && options.getName() != null){
                return options.getName();
            }
        }
        return meta == null ? "" : meta.getTitle();
    }

    public String getId() {
        return id;
    }

    /**
     * Setters return this so a model can be built in one chain, e.g. new
     * ApprovalDetailModel().setId(a).setName(b).
     */
    public ApprovalDetailModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ApprovalDetailModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApprovalDetailModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public ApprovalDetailModel setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public ApprovalDetailModel setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public ApprovalDetailModel setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
        return this;
    }

    public String getApprover() {
        return approver;
    }

    public ApprovalDetailModel setApprover(String approver) {
        this.approver = approver;
        return this;
    }

    public List<Long> getApproverList() {
        return approverList;
    }

    public ApprovalDetailModel setApproverList(List<Long> approverList) {
        this.approverList = approverList;
        return this;
    }

    public UserMeta getApproverInfo() {
        return approverInfo;
    }

    public ApprovalDetailModel setApproverInfo(UserMeta approverInfo) {
        this.approverInfo = approverInfo;
        return this;
    }

    public List<UserMeta> getApprovalListInfo() {
        return approvalListInfo;
    }

    public ApprovalDetailModel setApprovalListInfo(List<UserMeta> approvalListInfo) {
        this.approvalListInfo = approvalListInfo;
        return this;
    }

    public ApprovalDetailModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public ApprovalDetailModel setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public ApprovalDetailModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public ApprovalDetailModel setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public ApprovalDetailModel setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public String getProcessId() {
        return processId;
    }

    public ApprovalDetailModel setProcessId(String processId) {
        this.processId = processId;
        return this;
    }

    public Meta getMeta() {
        return meta;
    }

    public ApprovalDetailModel setMeta(Meta meta) {
        this.meta = meta;
        return this;
    }

    public ArrayList<String> getProcess() {
        return process;
    }

    public ApprovalDetailModel setProcess(ArrayList<String> process) {
        this.process = process;
        return this;
    }

    public ArrayList<History> getReviews() {
        return reviews;
    }

    public ApprovalDetailModel setReviews(ArrayList<History> reviews) {
        this.reviews = reviews;
        return this;
    }

    public ArrayList<TimeValuePair> getContainFestivalPeriods() {
        return containFestivalPeriods;
    }

    public ApprovalDetailModel setContainFestivalPeriods(ArrayList<TimeValuePair> containFestivalPeriods) {
        this.containFestivalPeriods = containFestivalPeriods;
        return this;
    }

    public ArrayList<TimeValuePair> getContainRestPeriods() {
        return containRestPeriods;
    }

    public ApprovalDetailModel setContainRestPeriods(ArrayList<TimeValuePair> containRestPeriods) {
        this.containRestPeriods = containRestPeriods;
        return this;
    }

    public ArrayList<String> getScopeList() {
        return scopeList;
    }

    public ApprovalDetailModel setScopeList(ArrayList<String> scopeList) {
        this.scopeList = scopeList;
        return this;
    }

    public ArrayList<ApprovalOptionsModel> getCategories() {
        return categories;
    }

    public ApprovalDetailModel setCategories(ArrayList<ApprovalOptionsModel> categories) {
        this.categories = categories;
        return this;
    }

    public Map<String, Object> getOptionsProperties() {
        return optionsProperties;
    }

    public ApprovalDetailModel setOptionsProperties(Map<String, Object> optionsProperties) {
        this.optionsProperties = optionsProperties;
        return this;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public ApprovalDetailModel setRelate(RelateModel relate) {
        this.relate = relate;
        return this;
    }

    public boolean getDealingMark() {
        return dealingMark;
    }

    public ApprovalDetailModel setDealingMark(boolean dealingMark){
        this.dealingMark = dealingMark;
        return this;
    }

    public int getCurrentIndex(){
        History history = getCurrentApprovalNode();
        // -1 when there is no current node, which includes a null reviews list.
        return history == null ? -1 : history.getFlowIndex();
    }

    public History getCurrentApprovalNode(){
        if(reviews == null){
            return null;
        }

        History history = null;
        // List order matters: the first matching entry wins even if later ones also match, and
        // entries with a negative flow index are passed over.
        for (History h : reviews) {
            // TextUtils.equals treats two nulls as equal and one null as unequal, so a null result
            // never matches either code.
            if((TextUtils.equals(h.getResult(), "0") || TextUtils.equals(h.getResult(), "9")) && h.getFlowIndex() >= 0){
                history = h;
                break;
            }
        }

        return history;
    }

    /**
     * Only processItemType on the current node's multi-approval history separates the two kinds: 1
     * here and 2 in isRaceApproval. Because it is a single value, at most one of the two methods
     * is true.
     */
    public boolean isParallelApproval(){
        History history = getCurrentApprovalNode();
        return history != null &&
                (history.getMultiApprovalHistory() != null) &&
                history.getMultiApprovalHistory().getProcessItemType() == 1;
    }

    public boolean isRaceApproval(){
        History history = getCurrentApprovalNode();
        return history != null &&
                (history.getMultiApprovalHistory() != null) &&
                history.getMultiApprovalHistory().getProcessItemType() == 2;
    }

    /**
     * Looks only at the current node's result being "9", not at processItemType, so it can be true
     * while isParallelApproval is false.
     */
    public boolean processedInParallelApproval(){
        History history = getCurrentApprovalNode();
        return history != null &&
                TextUtils.equals(history.getResult(), "9");
    }

    /**
     * The isBlocked field and this method share a name; Java keeps fields and methods apart, and
     * the adapter reads the field directly.
     */
    public boolean isBlocked() {
        return isBlocked;
    }

    public List<String> getRealOperatorList() {
        // A null list yields a fresh empty ArrayList that is not stored, so adding to the returned
        // list changes nothing in the model; the same holds for the next two getters.
        return realOperatorList == null ? new ArrayList<String>() : realOperatorList;
    }

    public List<UserMeta> getRealOperatorListInfo() {
        return realOperatorListInfo == null ? new ArrayList<UserMeta>() : realOperatorListInfo;
    }

    public Map<String, List<String>> getMrMap() {
        return mrMap == null ? new HashMap<String, List<String>>() : mrMap;
    }

}
