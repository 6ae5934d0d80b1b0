/*
 * Field-less signal; carries no record id, only the fact of change.
 */
package com.pelvara.app.oa.crm.event;

public class OnOwnerChangedEvent {

    /**
     * 负责人变更事件
     */
    public OnOwnerChangedEvent() {
    }
}
