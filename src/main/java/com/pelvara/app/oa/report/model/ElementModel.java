/*
 * Holds one filled-in template element: the node id, plain text, and a list of selected items that
 * addSeletedItem appends to.
 */
package com.pelvara.app.oa.report.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElementModel implements Serializable{
    public String templateNodeId; // 要素在模板中的id
    public String simpleContent;

    private List<SelectItemModel> compositeContent = new ArrayList<>();

    /**
     * Recreates the list if it has been set to null, so adding never fails on a missing list.
     */
    public void addSeletedItem(SelectItemModel selectItemModel){
        if(compositeContent == null)
            compositeContent = new ArrayList<>();
        compositeContent.add(selectItemModel);
    }

    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }
}
