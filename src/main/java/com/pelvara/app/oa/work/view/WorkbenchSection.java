/*
 * Holds one workbench group: its id, display name and items, filled in package scope by
 * WorkbenchDataAdapter.buildSections.
 */
package com.pelvara.app.oa.work.view;

import com.pelvara.app.oa.work.model.OfficeAppItem;

import java.util.List;

public class WorkbenchSection {
    String groupId;
    String groupName;
    List<OfficeAppItem> items;

    public List<OfficeAppItem> getItems() {
        return items;
    }

    public String getGroupId() {
        return groupId;
    }
}
