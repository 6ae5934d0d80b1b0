/*
 * Holds one employee registration that is awaiting or has had approval, as plain string fields
 * with a getter and setter each. Times, status and ids are all kept as unformatted strings.
 * Nothing here parses or checks them, and every field starts as null.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

public class RegisterAuditItemModel implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization keep accepting earlier serialized instances
     * while the field layout stays compatible.
     */
    private static final long serialVersionUID = -5053412967314724078L;

    private String id; // 需要审批的员工id
    private String fullname; // 员工全名
    private String jobTitle;// 职位
    private String mobile;// 手机号
    private String joinedAt;// 申请时间
    private String status;// 状态
    private String approverId;// 操作人id
    private String approverFullname;// 操作人姓名
    private String approvalTime;// 审批时间

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessors use the name FullName while the field is fullname, and setFullName and
     * getFullName both go through that one field.
     */
    public void setFullName(String fullName) {
        this.fullname = fullName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setApproverFullname(String approverFullname) {
        this.approverFullname = approverFullname;
    }

    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullname;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getMobile() {
        return mobile;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getStatus() {
        return status;
    }

    public String getApproverId() {
        return approverId;
    }

    public String getApproverFullname() {
        return approverFullname;
    }

    public String getApprovalTime() {
        return approvalTime;
    }

}
