package com.pelvara.design.widget.popup;

/**
 * One row of a {@link QuickActionPopup}: an icon and a title shown in the row layout, and the id
 * reported when it is tapped.
 */
public class QuickActionItem {

    public final int iconRes;
    public final String title;
    public final int layoutRes;
    public final int actionId;

    public QuickActionItem(int iconRes, String title, int layoutRes, int actionId) {
        this.iconRes = iconRes;
        this.title = title;
        this.layoutRes = layoutRes;
        this.actionId = actionId;
    }
}
