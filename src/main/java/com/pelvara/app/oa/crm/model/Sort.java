/*
 * Describes one sort choice: a title, content, an order type, whether descending is picked first,
 * and a visibility code.
 */
package com.pelvara.app.oa.crm.model;

public class Sort {
    public String title;
    public String content;
    public String orderType;
    public boolean isDescFirstSelected;
    public int visibility;// 0是下降 1是上升 2是无标识

    public Sort() {

    }

    public Sort(String title, String content, String orderType, boolean isDescFirstSelected, int visibility) {
        this.title = title;
        this.content = content;
        this.orderType = orderType;
        this.isDescFirstSelected = isDescFirstSelected;
        this.visibility = visibility;
    }
}
