/*
 * Carries one refresh flag, whose value the constructor always supplies.
 */
package com.pelvara.app.oa.crm.event;

public class OnGetCustomerFromOpenseaEvent {
    public boolean shouldRefresh = true;

    public OnGetCustomerFromOpenseaEvent(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }
}
