package com.pelvara.app.oa.approval.model;

import java.util.List;

/**
 * 拒绝审批流程
 */

public class RejectApprovalHistory {

    /*****拒绝的审批人信息***/
    public List<RejectItem> items;
}
