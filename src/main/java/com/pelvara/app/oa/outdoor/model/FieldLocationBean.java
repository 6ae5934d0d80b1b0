/*
 * Extends FieldLocation with an id, a reportTraceId link, a creator id and a createdAt value, all
 * plain longs exposed through getters and setters.
 */
package com.pelvara.app.oa.outdoor.model;

/**
 * 接口定位的单个点位信息
 */

public class FieldLocationBean extends FieldLocation {

    /**
     * All four fields are primitives, so an unset value reads as 0, not null.
     */
    private long id;
    private long reportTraceId;
    private long createdById;
    private long createdAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportTraceId() {
        return reportTraceId;
    }

    public void setReportTraceId(long reportTraceId) {
        this.reportTraceId = reportTraceId;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        // Prints only the four fields declared here, and nothing inherited from FieldLocation
        // appears in the string.
        return "FieldLocationBean{" +
                "id=" + id +
                ", reportTraceId=" + reportTraceId +
                ", createdById=" + createdById +
                ", createdAt=" + createdAt +
                '}';
    }
}
