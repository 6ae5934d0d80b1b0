/*
 * Carries the new contract follow-up ids, kept as the caller's own list instance.
 */
package com.pelvara.app.oa.crm.event;

import java.util.ArrayList;

/**
 * Description：  合同跟进人改变事件
 */

public class OnContractScopeChangedEvent {
    public ArrayList<Long> mContacts;

    public OnContractScopeChangedEvent(ArrayList<Long> contacts) {
        this.mContacts = contacts;
    }
}
