package com.pelvara.design.widget.selectitem;

/**
 * Implemented by views that switch between an editable state and a read-only display.
 */
public interface Editable2 {

    public void setEditable(boolean isEdit);

}
