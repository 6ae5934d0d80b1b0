/*
 * Serializable reference to a user, group, department or other entity, with fields exposed to Gson
 * through @Expose. type holds one of the TYPE codes and status a numeric code as text, which the
 * is-methods compare. contact builds one from a Contact with empty status, tenant and access and
 * TYPE_SYSTEM. Equality and hashing use id, fullname, avatar and status only.
 */
package com.lanritor.contact;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserMeta implements Serializable {

    /**
     * Must stay unchanged for stored serialized instances to deserialize.
     */
    private static final long serialVersionUID = -5346235323921243824L;

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CHAT_GROUP = 1;
    public static final int TYPE_EMPLOYEE = 2;
    public static final int TYPE_REPORT = 3;
    public static final int TYPE_REVIEW = 4;
    public static final int TYPE_ANNOUNCEMENT = 5;
    public static final int TYPE_TASK = 6;
    public static final int TYPE_ASSISTANT = 7;//小助手

    public static final int TYPE_GROUP = 8;

    public static final int TYPE_ROLE = 9;//职位
    public static final int TYPE_EMAIL_REMINDER = 10;//邮件提醒
    public static final int TYPE_DEPARTMENT = 11;//部门组
    public static final int TYPE_ORGANIZATION = 12;//顶级组织
    public static final int TYPE_PERSON = 13;
    public static final int TYPE_APPROVAL_ROLE = 15;//审批人节点

    @Expose
    public String id;
    @Expose
    public String fullname;
    @Expose
    public String avatar;
    @Expose
    public String status;
    @Expose
    public String tenantId;
    @Expose
    public String access;
    /**
     * An unset type defaults to 0, which is TYPE_SYSTEM.
     */
    @Expose
    public int type;

    public static UserMeta contact(Contact member) {
        UserMeta userMeta = new UserMeta();
        userMeta.initWithContact(member);
        return userMeta;
    }

    public void initWithContact(Contact member) {
        this.id = member.getSId();
        this.fullname = member.getFullName();
        this.avatar = member.getAvatar();
        // Status is empty, so every status check on the result returns false.
        this.status = "";
        this.tenantId = "";
        this.access = "";
        this.type = TYPE_SYSTEM;
    }

    public boolean isGroup() {
        // Chat groups, groups, departments and top organizations count as groups; roles and
        // approval roles do not.
        return type == TYPE_CHAT_GROUP || type == TYPE_GROUP
                || type == TYPE_DEPARTMENT//部门
                || type == TYPE_ORGANIZATION;//顶级组织
    }

    public boolean isBlocked() {
        // Each status check calls equals on status, so status must be non-null; unlike
        // UserObj.isDeleted, "5" is reported by isLeave, not by isDeleted.
        return status.equals("2");
    }

    public boolean isDeleted() {
        return status.equals("3");
    }

    public boolean isLeave(){
       return status.equals("5");
    }

    public boolean isUnActivated() {
        return status.equals("0");
    }

    public boolean isActivated() {
        return status.equals("1");
    }

    public boolean isApprovalRole(){
        return type == TYPE_APPROVAL_ROLE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMeta userMeta = (UserMeta) o;

        // type, tenantId and access are ignored, so two metas differing only in type are equal.
        return (id != null ? id.equals(userMeta.id) : userMeta.id == null)
                && (fullname != null ? fullname.equals(userMeta.fullname) : userMeta.fullname == null)
                && (avatar != null ? avatar.equals(userMeta.avatar) : userMeta.avatar == null)
                && (status != null ? status.equals(userMeta.status) : userMeta.status == null);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, keeping the two consistent.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (fullname != null ? fullname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserMeta{" +
                "id='" + id + '\'' +
                ", fullname='" + fullname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
