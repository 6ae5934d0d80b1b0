/*
 * Serializable comment record tied to a customer, mapped from JSON through Gson @SerializedName
 * keys. It carries the author, a timestamp, the text, reply and like counters, attachments in two
 * separate forms, linked customer and opportunity names, associations and a like list. Apart from
 * getPicUris, which splits the comma-separated attachment string into a new list, every accessor
 * only reads or writes one field and does no checking.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrmCommentModel implements Serializable {

    /**
     * Each key equals its field name, so the JSON key stays fixed even if a field is renamed, as
     * long as the annotation is kept.
     */
    @SerializedName("id")
    long id;
    @SerializedName("customerId")
    long customerId;
    @SerializedName("createdById")
    long createdById;
    @SerializedName("ownerId")
    long ownerId;
    @SerializedName("content")
    String content;
    @SerializedName("createdAt")
    long createdAt;
    @SerializedName("subType")
    int subType;
    /**
     * A single string of URIs joined by commas; getPicUris gives the split view of it.
     */
    @SerializedName("attachment")
    String attachment;
    @SerializedName("senderName")
    String senderName;
    @SerializedName("avatarUrl")
    String avatarUrl;
    @SerializedName("subId")
    long subId;
    @SerializedName("replyCount")
    int replyCount;
    @SerializedName("likeCount")
    int likeCount;
    /**
     * Stored as an int, not a boolean, so callers compare it against a number.
     */
    @SerializedName("isLike")
    int isLike;
    @SerializedName("status")
    int status; // 1.成功
    /**
     * Kept apart from attachment; neither field is derived from the other here.
     */
    @SerializedName("newAttachments")
    List<CommonFileModel> newAttachments;
    @SerializedName("customerName")
    String customerName;
    @SerializedName("opportunityName")
    String opportunityName;

    /**
     * Nested user data for the author, kept next to the plain createdById; the two are set
     * separately and are not kept in step here.
     */
    @SerializedName("createdByIdInfo")
    UserMeta createdByIdInfo;

    @SerializedName("associations")
    Associations associations;

    @SerializedName("associateId")
    String associateId;

    @SerializedName("likeList")
    List<LikeModel> likeList;

    @SerializedName("customerIds")
    List<String> customerIds;

    @SerializedName("customerNames")
    List<String> customerNames;

    /**
     * Plain accessors; a null or out-of-range value is stored and returned exactly as given.
     */
    public long getId() {
        return id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public long getCreatedById() {
        return createdById;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getSubType() {
        return subType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Builds a fresh list on every call, so editing the result never touches attachment.
     */
    public List<String> getPicUris() {
        List<String> list = new ArrayList<>();
        // With no attachment the caller gets an empty list rather than null.
        if (attachment != null) {
            // The comma is matched literally. For example "a.png,b.png" gives [a.png, b.png];
            // trailing empty pieces are dropped, so "a.png," gives just [a.png], while a leading
            // comma keeps an empty first entry.
            String[] uris = attachment.split(",");
            list.addAll(Arrays.asList(uris));
        }
        return list;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this comment;
     * the other list getters behave the same way.
     */
    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOpportunityName() {
        return opportunityName;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public Associations getAssociations() {
        return associations;
    }

    public void setAssociations(Associations associations) {
        this.associations = associations;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public List<LikeModel> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<LikeModel> likeList) {
        this.likeList = likeList;
    }

    public List<String> getCustomerIds() {
        return customerIds;
    }

    public void setCustomerIds(List<String> customerIds) {
        this.customerIds = customerIds;
    }

    public List<String> getCustomerNames() {
        return customerNames;
    }

    public void setCustomerNames(List<String> customerNames) {
        this.customerNames = customerNames;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
