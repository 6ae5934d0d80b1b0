/*
 * Field-less signal; carries no customer, only its own event type.
 */
package com.pelvara.app.oa.crm.event;

public class OnPutCustomerToOpenseaEvent {

    /**
     * 客户放入公海事件
     */

    public OnPutCustomerToOpenseaEvent() {
    }
}
