package com.pelvara.design.widget.selectitem;

/**
 * {@link Editable2} under the name the CRM field views implement: a view that switches between an
 * editable state and a read-only display.
 */
public interface EditableItem extends Editable2 {
}
