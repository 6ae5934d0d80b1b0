package com.pelvara.app.oa.crm.event;

/**
 * 更新系统字典
 */

public class FetchCustomerDictsEvent {
}
