/*
 * Carries a contact count and clue id together with a flag taken from the EVENT_TO constants
 * below.
 */
package com.pelvara.app.oa.crm.event;

public class OnContactClueEvent {

    /**
     * Flag values 1, 2 and 3; the constructor does not check that flag is one of them.
     */
    public static final int EVENT_TO_ALL = 1;
    public static final int EVENT_TO_LIST = 2;
    public static final int EVENT_TO_DETAIL = 3;

    public int contactCount;
    public String mClueId;
    public int flag;

    public OnContactClueEvent(int contactCount, String mClueId, int flag) {
        this.contactCount = contactCount;
        this.mClueId = mClueId;
        this.flag = flag;
    }
}
