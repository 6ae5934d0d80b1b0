/*
 * Field-less signal; an instance holds no data beyond its type.
 */
package com.pelvara.app.oa.crm.event;

public class OnRefreshOpenSeaCustomerListEvent {

    /**
     * 刷新公海客户列表
     */

    public OnRefreshOpenSeaCustomerListEvent() {
    }
}
