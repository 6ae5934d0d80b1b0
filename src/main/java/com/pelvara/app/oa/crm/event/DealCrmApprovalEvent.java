package com.pelvara.app.oa.crm.event;

/**
 * 处理审批，刷新事件
 */

public class DealCrmApprovalEvent {
}
