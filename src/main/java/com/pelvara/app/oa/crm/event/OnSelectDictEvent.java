/*
 * Carries chosen dictionary items plus the request code passed in; the item list is kept by
 * reference, not copied.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.DictItem;

import java.util.List;

/**
 * 选择标签事件
 *
 */

public class OnSelectDictEvent {
    public int requestCode;
    public List<DictItem> selectedItems;

    public OnSelectDictEvent(List<DictItem> dictItems, int requestCode) {
        this.selectedItems = dictItems;
        this.requestCode = requestCode;
    }
}
