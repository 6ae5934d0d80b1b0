/*
 * Holds an int selectedItem and an addContent string, serializable with a fixed serialVersionUID.
 */
package com.pelvara.app.oa.report.model;

import java.io.Serializable;

public class SelectItemModel implements Serializable {
    private static final long serialVersionUID = -6512216828459562702L;
    public int selectedItem;
    public String addContent;
}
