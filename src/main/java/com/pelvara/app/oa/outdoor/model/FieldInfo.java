/*
 * Serializable bean describing one trace record. It holds its own id, a traceConfigId, tenant and
 * creator ids with a UserMeta for the creator, and a traceDate string. It also holds actual start
 * and end times and places, a status code, and configured start, end, first and last times and
 * places. Every field is private and reached only through a plain getter and setter pair, with no
 * validation or derived values.
 */
package com.pelvara.app.oa.outdoor.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class FieldInfo implements Serializable {

    /**
     * The long and int fields are primitives, so an unset value reads as 0 and cannot be told
     * apart from a real 0.
     */
    private long id;

    /**
     * 外勤追踪设置ID
     */
    private long traceConfigId;
    private long tenantId;
    private long createdById;
    /**
     * Held by reference as passed to the setter. Java serialization of this object succeeds only
     * if the UserMeta stored here is itself serializable or null.
     */
    private UserMeta createdByIdInfo;
    /**
     * The date is kept as text while the times are longs, and no accessor checks that they agree.
     */
    private String traceDate;
    /**
     * Setters accept any values, so an endTime before startTime, or a configLastTime before
     * configFirstTime, is stored as given.
     */
    private long startTime;
    private String startPlace;
    private long endTime;
    private String endPlace;
    private int status;
    private long configStartTime;
    private long configEndTime;
    private long configFirstTime;
    private String configFirstPlace;
    private long configLastTime;
    private String configLastPlace;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public String getTraceDate() {
        return traceDate;
    }

    public void setTraceDate(String traceDate) {
        this.traceDate = traceDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getConfigStartTime() {
        return configStartTime;
    }

    public void setConfigStartTime(long configStartTime) {
        this.configStartTime = configStartTime;
    }

    public long getConfigEndTime() {
        return configEndTime;
    }

    public void setConfigEndTime(long configEndTime) {
        this.configEndTime = configEndTime;
    }

    public long getConfigFirstTime() {
        return configFirstTime;
    }

    public long getConfigLastTime() {
        return configLastTime;
    }

    public void setConfigLastTime(long configLastTime) {
        this.configLastTime = configLastTime;
    }

    /**
     * This setter is declared apart from its getter, but the pair still maps to the
     * configFirstTime property by name.
     */
    public void setConfigFirstTime(long configFirstTime) {
        this.configFirstTime = configFirstTime;
    }

    public String getConfigFirstPlace() {
        return configFirstPlace;
    }

    public void setConfigFirstPlace(String configFirstPlace) {
        this.configFirstPlace = configFirstPlace;
    }

    public String getConfigLastPlace() {
        return configLastPlace;
    }

    public void setConfigLastPlace(String configLastPlace) {
        this.configLastPlace = configLastPlace;
    }

    public long getTraceConfigId() {
        return traceConfigId;
    }

    public void setTraceConfigId(long traceConfigId) {
        this.traceConfigId = traceConfigId;
    }
}
