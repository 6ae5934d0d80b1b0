/*
 * Holds one batch of audit items with a total count. Total is stored apart from items, so nothing
 * here keeps it equal to the list size.
 */
package com.pelvara.lib.account.model;

import java.util.List;

public class RegisterAuditListModel {

    private List<RegisterAuditItemModel> items;
    private int total;

    public void setItems(List<RegisterAuditItemModel> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RegisterAuditItemModel> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

}
