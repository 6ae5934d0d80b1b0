/*
 * Shows a drop-down popup with two linked text columns and reports the pick through
 * TwoLevelListener. The second column's items come from a map keyed by the first-level name.
 * Unlike the three-column controller, it keeps no index fields: each TwoLinkageAdapter's
 * selectedPosition is the state, and the click handlers, setSelection and show read it directly. A
 * first-column click only refills and rehighlights; a second-column click reports both picks and
 * closes the popup.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.TwoLinkageLayout;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 双列条目联动控制器，填入第一列和第二列的数据，显示一个下拉框，最终选中某个值
 * setSelection可以不调用，默认是第一列的第一条和第二列的第一条。
 */
public class TextTwoLinkageController {
    /**
     * Copies of the constructor arguments, so later changes to the caller's list or map are not
     * seen. The map's value lists are still the caller's own objects.
     */
    private final List<String> firstLevelItems = new ArrayList<>();
    private final Map<String, List<String>> itemsByFirstLevel = new HashMap<>();
    private final TwoLinkageAdapter firstAdapter;
    private final TwoLinkageAdapter secondAdapter;
    private final TwoLinkageLayout linkageLayout;
    private final TwoLinkagePopupWindow popupWindow;
    private TwoLevelListener twoLevelListener;

    /**
     * firstLevelItems must be non-empty or get(0) throws. A first-level name missing from the map
     * empties the second column, because setItems treats null as an empty list.
     */
    public TextTwoLinkageController(Context context, List<String> firstLevelItems, Map<String, List<String>>
            itemsByFirstLevel) {
        this.firstLevelItems.addAll(firstLevelItems);
        this.itemsByFirstLevel.putAll(itemsByFirstLevel);
        firstAdapter = new TwoLinkageAdapter(context, AdapterLevel.OneLevel);
        firstAdapter.setItems(this.firstLevelItems);
        secondAdapter = new TwoLinkageAdapter(context, AdapterLevel.TwoLevel);
        // The second column starts from the first name's list, matching the first adapter's
        // default highlight of row 0.
        secondAdapter.setItems(this.itemsByFirstLevel.get(this.firstLevelItems.get(0)));
        linkageLayout = new TwoLinkageLayout(context);
        linkageLayout.setAdapter(firstAdapter, secondAdapter);
        popupWindow = new TwoLinkagePopupWindow(context);
        popupWindow.setContentView(linkageLayout);
        linkageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves first, and setItems then resets the second highlight to row
                // 0. Example: with first [X, Y] and map {X: [a, b], Y: [c]}, clicking Y shows [c]
                // with c highlighted.
                firstAdapter.setSelectedPosition(position);
                secondAdapter.setItems(TextTwoLinkageController.this.itemsByFirstLevel.get(TextTwoLinkageController.this.firstLevelItems.get(position)));
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is always in range, so getSelectedItem on both adapters
                // returns the rows just chosen.
                secondAdapter.setSelectedPosition(position);
                if (twoLevelListener != null) {
                    twoLevelListener.onSelected(firstAdapter.getSelectedItem(), firstAdapter.selectedPosition,
                            secondAdapter.getSelectedItem(), secondAdapter.selectedPosition);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Highlights the first name's row, or row 0 if the name is absent, reloads the second column
     * for it, then highlights the second name's row, again row 0 if absent. Because indexOf never
     * returns -1, the range check fails only for an empty first list. Example: with first [X, Y]
     * and Y mapped to [c, d], setSelection("Y", "d") gives indices 1 and 1.
     */
    public void setSelection(String firstName, String secondName) {
        int firstIndex = indexOf(firstLevelItems, firstName);
        firstAdapter.setSelectedPosition(firstIndex);
        if (firstIndex > -1 && firstIndex < firstLevelItems.size()) {
            secondAdapter.setItems(itemsByFirstLevel.get(firstLevelItems.get(firstIndex)));
            // A key missing from the map leaves the second list empty, so indexOf returns 0.
            int secondIndex = indexOf(secondAdapter.items, secondName);
            secondAdapter.setSelectedPosition(secondIndex);
            linkageLayout.setSelection(firstIndex, secondIndex);
        }
    }

    /**
     * Linear search with TextUtils.equals that returns 0, not -1, when the name is absent.
     */
    private int indexOf(List<String> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(name, items.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Restores both highlighted rows in the layout before opening.
     */
    public void show(View anchor) {
        linkageLayout.setSelection(firstAdapter.selectedPosition, secondAdapter.selectedPosition);
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnSelectedListener(TwoLevelListener l) {
        twoLevelListener = l;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener l) {
        popupWindow.setOnDismissListener(l);
    }

    /**
     * Same full-width, focusable, 370 dip tall popup with a transparent background as the
     * three-column controller.
     */
    private static class TwoLinkagePopupWindow extends PopupWindow {
        private TwoLinkagePopupWindow(Context context) {
            super(context);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(AndroidUtils.dipToPx(370));
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    private enum AdapterLevel {OneLevel, TwoLevel}

    /**
     * One adapter per column; it holds its own copy of the items and the highlighted row.
     */
    private static class TwoLinkageAdapter extends BaseAdapter {
        private final Context context;
        private final AdapterLevel level;
        private final List<String> items = new ArrayList<>();
        private int selectedPosition;

        public TwoLinkageAdapter(Context context, AdapterLevel level) {
            this.context = context;
            this.level = level;
        }

        /**
         * Always clears the items and moves the highlight to row 0 before copying. This is where
         * it differs from ThreeLinkageAdapter, which keeps its old items on null.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.selectedPosition = 0;
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition >= 0 && selectedPosition < getCount()) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        /**
         * Requires a non-empty column, since selectedPosition stays 0 on an empty list and get(0)
         * throws.
         */
        public String getSelectedItem() {
            return items.get(selectedPosition);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new TextView(context);
                TextView textView = (TextView) convertView;
                textView.setTextSize(14);
                textView.setPadding(AndroidUtils.dipToPx(18), AndroidUtils.dipToPx(9), AndroidUtils.dipToPx(18),
                        AndroidUtils.dipToPx(9));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItemAt(position));

            // Second-column rows all use color_F5F5F5, so only a selected first-column row changes
            // background. In both columns the selected row is shown with orange text.
            if (level == AdapterLevel.OneLevel) {
                textView.setBackgroundColor(Color.WHITE);
            } else {
                textView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));
            }

            if (position == selectedPosition) {
                if (level == AdapterLevel.OneLevel) {
                    textView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));
                }
                textView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.coloe_3A414A));
            }
            return convertView;
        }
    }

    /**
     * Called once per second-column click, before the popup closes.
     */
    public interface TwoLevelListener {
        void onSelected(String firstLevelName, int firstLevelIndex, String secondLevelName, int secondLevelIndex);
    }
}
