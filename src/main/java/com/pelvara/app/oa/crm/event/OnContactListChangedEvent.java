/*
 * Carries one changed contact; data has no constructor and starts null.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.ContactModel;

public class OnContactListChangedEvent {

    public ContactModel data;
}
