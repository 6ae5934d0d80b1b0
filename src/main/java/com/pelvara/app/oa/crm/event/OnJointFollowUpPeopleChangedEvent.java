/*
 * Carries the CustomerPrincipal whose joint follow-up people changed, stored exactly as passed.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerPrincipal;

public class OnJointFollowUpPeopleChangedEvent {

    public CustomerPrincipal mPrincipal;

    public OnJointFollowUpPeopleChangedEvent(CustomerPrincipal principal) {
        mPrincipal = principal;
    }
}
