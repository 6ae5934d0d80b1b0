/*
 * Carries a list of operation names, stored by reference, not copied.
 */
package com.pelvara.app.oa.crm.event;

import java.util.List;

public class OnContractOperationEvent {
    public List<String> operations;

    public OnContractOperationEvent(List<String> operations) {
        this.operations = operations;
    }
}
