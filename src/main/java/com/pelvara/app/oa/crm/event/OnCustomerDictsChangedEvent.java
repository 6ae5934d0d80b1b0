package com.pelvara.app.oa.crm.event;

/**
 * 更新了系统字典
 *
 */

public class OnCustomerDictsChangedEvent {
}
