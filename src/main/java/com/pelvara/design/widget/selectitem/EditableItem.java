/*
 * A one-method interface through which an item receives a boolean editable flag.
 */
package com.pelvara.design.widget.selectitem;

public interface EditableItem {

    public void setEditable(boolean isEdit);

}
