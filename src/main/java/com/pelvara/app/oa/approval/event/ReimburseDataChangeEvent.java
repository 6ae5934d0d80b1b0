/*
 * Event naming the key of the form whose reimbursement data changed.
 */
package com.pelvara.app.oa.approval.event;

public class ReimburseDataChangeEvent {
    public String key;

    public ReimburseDataChangeEvent(String key) {
        this.key = key;
    }
}
