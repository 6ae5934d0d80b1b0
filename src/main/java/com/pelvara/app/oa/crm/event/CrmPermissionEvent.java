package com.pelvara.app.oa.crm.event;

/**
 * 权限变更事件
 */

public class CrmPermissionEvent {
    /*
     * 变更类型
     */
    public int code;

    /**
     * 描述
     */
    public String description;

    /**
     * 权限变更对象的id
     */
    public int permissionTargetId;

    /*
    * 权限变更描述
    */
    public String codeDescription;
}
