/*
 * Callback that receives a copy of the customer list each time CustomerManager.setCustomers
 * replaces it.
 */
package com.pelvara.app.oa.crm.customer;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;

public interface CustomerObserver {

    /**
     * 获取客户列表
     */
    void attainCustomers(List<CustomerModel> list);

}
