package com.pelvara.app.oa.crm.view;

import android.app.Activity;

import java.util.List;

/**
 * 一级联动: the single-choice dropdown of SelectPopupWindow, with the current choice given by its
 * label instead of its position. A label that is not in the list highlights no entry.
 */
public class OneLinkagePopupWindow extends SelectPopupWindow {
    private final List<String> mItems;

    public OneLinkagePopupWindow(Activity activity, List<String> items, String currentSelection, OnSelectListener listener) {
        super(activity, items, items == null ? -1 : items.indexOf(currentSelection), listener);
        mItems = items;
    }

    public void setCurrentSelection(String selection) {
        setCurrentSelectPosition(mItems == null ? -1 : mItems.indexOf(selection));
    }
}
