package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * 抢占或者并行审批流程的 审批流程
 * 内部内容
 */
public class MutiHistoryItem implements Serializable {
    // idInfo ->owner
    public UserMeta ownerInfo;
    /**
     * Owner ID behind ownerInfo.
     */
    public String owner;
    public String cause;
    public int result; // result -1: 拒绝  1:同意  0:被同意  2:未审批  6: 废弃
    // 废弃的审批，startTime和endTime时间为-1
    public String startTime;
    /**
     * -1 for obsolete approvals, per the note above.
     */
    public String endTime;
}
