/*
 * Carries a changed customer; customerModel has no constructor and starts null.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerModel;

/**
 * 我的客户修改事件
 *
 */

public class OnMyCustomerChangedEvent {

    public CustomerModel customerModel;

}
