/*
 * Field-less signal with a no-argument constructor and no payload at all.
 */
package com.pelvara.app.oa.crm.event;

public class OnReceivableRecordListChangedEvent {

    public OnReceivableRecordListChangedEvent() {
    }
}
