/*
 * Signal-only event with no fields; its type alone carries the meaning.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Description：  合同回款计划更改事件
 */

public class OnContractPlanChangedEvent {

    public OnContractPlanChangedEvent() {
    }
}
