/*
 * Field-less signal sent with no data; only its type is meaningful.
 */
package com.pelvara.app.oa.crm.event;

public class OnPreLoadCustomerEvent {
    /**
     * 客户列表预加载完毕
     */

    public OnPreLoadCustomerEvent() {
    }
}
