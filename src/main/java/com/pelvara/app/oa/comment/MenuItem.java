/*
 * Holds an action id with its display label; PopupMenu shows the label and reports the id when the
 * item is clicked.
 */
package com.pelvara.app.oa.comment;

public class MenuItem {
    private int actionId;
    private String label;

    public MenuItem(int actionId, String label) {
        this.actionId = actionId;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getActionId() {
        return actionId;
    }
}
