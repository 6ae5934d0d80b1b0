/*
 * Serializable base model for a schedule entry. It holds ids, creator, updater and owner details,
 * content, start, end and alert times, a linked customer and relation, notice state and a day
 * type. Apart from plain getters and setters, only isOwener has logic: it compares the owner id
 * with the signed-in account's user id. Being Serializable lets instances be passed as serialized
 * data, and concrete subclasses must supply Comparator.compare, since this abstract class leaves
 * it out.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.Comparator;

public abstract class ISchedule<T> implements Serializable,Comparator<T> {
/**
 * A fixed value keeps serialized instances readable across builds as long as the field layout
 * stays compatible.
 */
private static final long serialVersionUID = -7082457500243798519L;

private String id;
private String title;
private String from;
private String tenantId;
private long createdAt;
private String createdById;
/**
 * When set, these UserMeta, CustomerModel and RelateModel values are serialized along with the
 * schedule, so they must be serializable themselves or serialization fails.
 */
private UserMeta createdByIdInfo;
private long updatedAt;
private String updatedById;//更新者id
private UserMeta updatedByIdInfo;

private String ownerId;//拥有者id
private UserMeta ownerIdInfo;

private String content;
private long startAt;
private long endAt;
private long alertTime;
/**
 * New instances start with alert set to 1 rather than the int default of 0.
 */
private int alert = 1;
private String customerId;
private CustomerModel associateCustomer;
private RelateModel relate;
private long now;

private long noticedAt;
private int  noticed;
/**
 * Defaults to DAY_TYPE_DEFAULT, and the four DAY_TYPE constants below are its named values. Using
 * the constant before its declaration compiles because it is a static final compile-time constant.
 */
private int dayType= DAY_TYPE_DEFAULT;

    public static final int DAY_TYPE_DEFAULT=0;
    public static final int DAY_TYPE_BEGIN=1;
    public static final int DAY_TYPE_END=2;
    public static final int DAY_TYPE_ALL_DAY=3;

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which still fits in an int before
     * it is widened to long.
     */
    public static final long DAY_MILLS=1000*60*60*24;
public String getId() {
    return id;
}

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(String updatedById) {
        this.updatedById = updatedById;
    }

    public UserMeta getUpdatedByIdInfo() {
        return updatedByIdInfo;
    }

    public void setUpdatedByIdInfo(UserMeta updatedByIdInfo) {
        this.updatedByIdInfo = updatedByIdInfo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public UserMeta getOwnerIdInfo() {
        return ownerIdInfo;
    }

    public void setOwnerIdInfo(UserMeta ownerIdInfo) {
        this.ownerIdInfo = ownerIdInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public CustomerModel getAssociateCustomer() {
        return associateCustomer;
    }

    public void setAssociateCustomer(CustomerModel associateCustomer) {
        this.associateCustomer = associateCustomer;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public long getNoticedAt() {
        return noticedAt;
    }

    public void setNoticedAt(long noticedAt) {
        this.noticedAt = noticedAt;
    }

    public int getNoticed() {
        return noticed;
    }

    public void setNoticed(int noticed) {
        this.noticed = noticed;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }
    /**
     * True only when ownerId is non-empty, an account instance exists, its user id is non-empty,
     * and both ids convert to equal longs through StringUtils.toLong. Because && short-circuits,
     * toLong is never reached with an empty id or a missing account.
     */
    public boolean isOwener() {
        return (!TextUtils.isEmpty(ownerId) && Account.getInstance() != null)
                && (!TextUtils.isEmpty(Account.getInstance().getUserId()))
                && StringUtils.toLong(ownerId) == StringUtils.toLong(Account.getInstance().getUserId());
    }
}
