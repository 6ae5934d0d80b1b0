package com.pelvara.app.oa.associate.view;

import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.Map;

/**
 * Receives the association types that can be chosen, keyed by type name in display order.
 */
public interface AssociateTypeListener {
    void updateTypes(Map<String, AssociateType> types);
}
