/*
 * Lists the positions of the selected property items in the options. Each selected, non-null item
 * adds a SelectData built from its index in the full list, so items [unselected, null, selected]
 * give one entry for index 2. Null options or a null item list give an empty list.
 */
package com.pelvara.app.oa.approval.util;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSelectionUtil {

    public static List<SelectData> getSelectedData(ApprovalOptionsModel approvalOptions) {
        List<SelectData> selectedList = new ArrayList<>();
        if (approvalOptions != null && approvalOptions.propertiesItems() != null) {
            List<ElementPropertyItem> propertiesItems = approvalOptions.propertiesItems();
            for (int i = 0;i < propertiesItems.size(); i++) {
                ElementPropertyItem propertyItem = propertiesItems.get(i);
                if (propertyItem != null && propertyItem.isSelected()) {
                    selectedList.add(new SelectData(i));
                }
            }
        }
        return selectedList;
    }

}
