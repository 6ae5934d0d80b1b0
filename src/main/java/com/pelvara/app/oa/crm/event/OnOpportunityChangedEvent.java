/*
 * Field-less signal; receivers learn only that an opportunity changed.
 */
package com.pelvara.app.oa.crm.event;

public class OnOpportunityChangedEvent {

    /**
     * 商机修改事件
     */
    public OnOpportunityChangedEvent() {
    }
}
