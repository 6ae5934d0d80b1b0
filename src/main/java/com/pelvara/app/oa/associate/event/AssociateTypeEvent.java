/*
 * Event wrapping one AssociateType, which AssociateManager.onEvent merges into its stored types.
 */
package com.pelvara.app.oa.associate.event;

import com.pelvara.app.oa.associate.model.AssociateType;

public class AssociateTypeEvent {
    private AssociateType associateType;

    public AssociateTypeEvent(AssociateType associateType) {
        this.associateType = associateType;
    }

    public AssociateType getAssociateType() {
        return associateType;
    }
}
