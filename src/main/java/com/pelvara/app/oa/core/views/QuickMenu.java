/*
 * Wraps a QuickActionPopup built from a list of icon-label items, opens it when the anchor view is
 * clicked, and reports the chosen item's icon and label to a listener. The popup's click handler
 * and the select methods share the selected index, which starts at 0. The expanded flag is read
 * each time the popup opens, so setExpanded affects later openings.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.popup.QuickActionItem;
import com.pelvara.design.widget.popup.QuickActionPopup;

import java.util.ArrayList;
import java.util.List;

public class QuickMenu {
    public static class MenuItem {
        private int iconRes;
        private String label;

        public MenuItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }
    }

    private boolean expanded;
    /**
     * The menu's own copy of the caller's items. Popup indices map straight onto it because items
     * are added to the popup in the same order.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private int selectedIndex;
    private QuickMenu.OnMenuItemSelectedListener listener;

    public interface OnMenuItemSelectedListener {
        void onItemSelected(int iconRes, String label);
    }

    public QuickMenu(Context context, final View anchorView, List<MenuItem> menuItems, final OnMenuItemSelectedListener listener) {
        expanded = false;
        final QuickActionPopup popupWindow = new QuickActionPopup(context, R.drawable.popup_window_background, 0, 0);
        if (menuItems != null) {
            this.menuItems.addAll(menuItems);
        }
        this.listener = listener;
        int len = this.menuItems.size();
        MenuItem menuItem = null;
        for (int i = 0; i < len; ++i) {
            menuItem = this.menuItems.get(i);
            // Every item but the last uses the layout with a divider. With three items, indices 0
            // and 1 get it and index 2 gets the no-divider layout.
            if (i < len - 1) {
                popupWindow.addItem(new QuickActionItem(menuItem.getIconRes(), menuItem.getLabel(), R.layout.listitem_quick_menu, 0));
            } else {
                popupWindow.addItem(new QuickActionItem(menuItem.getIconRes(), menuItem.getLabel(), R.layout.listitem_quick_menu_nodivider, 0));
            }
        }
        popupWindow.setOnItemClickListener(new QuickActionPopup.OnItemClickListener() {
            @Override
            public void onItemClick(QuickActionPopup sender, int index, int x) {
                // Unlike select, taps in the popup always update the index and notify, even when
                // the same item is picked again.
                selectedIndex = index;
                if (listener != null) {
                    MenuItem menuItem = QuickMenu.this.menuItems.get(selectedIndex);
                    listener.onItemSelected(menuItem.getIconRes(), menuItem.getLabel());
                }
            }
        });
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show(anchorView, expanded);
            }
        });
    }

    /**
     * 选择
     * @param index 选项位置
     */
    public void select(int index) {
        selectItem(index, false);
    }

    /**
     * 选择
     * @param index 选项位置
     * @param force 强制选择，即使新的选项位置与当前的选项位置相同
     */
    public void selectItem(int index, boolean force) {
        // Out-of-range indices are ignored. Without force, picking the current index again is
        // ignored too, so the listener only hears of changes.
        if (index < 0 || index >= menuItems.size())
            return;
        if (!force && index == selectedIndex)
            return;
        selectedIndex = index;
        if (listener != null) {
            MenuItem menuItem = this.menuItems.get(selectedIndex);
            listener.onItemSelected(menuItem.getIconRes(), menuItem.getLabel());
        }
    }

    /**
     * 设置弹出菜单显示时使用的展开状态
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * 取得当前选中的项目的文字
     */
    public String getSelectedLabel() {
        // Reads the current index directly. With an empty item list, index 0 does not exist and
        // ArrayList.get throws.
        MenuItem menuItem = this.menuItems.get(selectedIndex);
        return menuItem.getLabel();
    }
}
