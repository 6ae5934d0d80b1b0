/*
 * An option that can be serialized, with an index, a value text and a mutable selected flag.
 */
package com.pelvara.app.oa.report.templates.model;

import java.io.Serializable;

public interface ISelectable extends Serializable {
    int getIndex();
    String getValue();
    void setSelected(boolean isSelected);
    boolean isSelected();
}
