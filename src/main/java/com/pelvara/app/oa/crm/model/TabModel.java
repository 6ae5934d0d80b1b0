/*
 * Tab record built from its id alone; the other public fields are set afterwards, and toString
 * joins all five with commas.
 */
package com.pelvara.app.oa.crm.model;

public class TabModel {
    public int id;
    public int iconId;
    public String name;
    public boolean hasNewFunction;
    public int order;

    public TabModel(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "" + id + "," + iconId + "," + name + "," + hasNewFunction + "," + order;
    }


}
