/*
 * Shows a drop-down popup with three linked text columns. Picking an item in one column refills
 * the columns to its right through a LinkageDataProvider, and the final pick is reported through
 * ThreeLevelListener. The controller keeps the three string lists and the chosen indices, and each
 * ThreeLinkageAdapter holds its own copy of the items and a highlighted row. ThreeLinkageLayout
 * hosts the three adapters inside a LinkagePopupWindow. Under TWO_LEVEL a second-column click ends
 * the choice; under THREE_LEVEL a third-column click does.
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
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三列联动控制器，两列联动见{@link TextTwoLinkageController}
 */

public class TextThreeLinkageController {
    /**
     * Controller-owned lists per level. Adapters copy them in setItems, so changing these lists
     * without calling setItems does not redraw anything.
     */
    private final List<String> firstLevelItems;
    private final List<String> secondLevelItems;
    private final List<String> thirdLevelItems;
    private final ThreeLinkageAdapter oneLevelAdapter;
    private final ThreeLinkageAdapter twoLevelAdapter;
    private final ThreeLinkageAdapter threeLevelAdapter;
    private final ThreeLinkageLayout linkageLayout;
    private final LinkagePopupWindow popupWindow;
    private ThreeLevelListener threeLevelListener;
    /**
     * Decides which column finishes the choice; the second- and third-column click handlers
     * compare against it.
     */
    private ThreeLinkageLayout.LinkageHierarchy hierarchy;
    /**
     * May be null; then the second and third columns are never filled.
     */
    private LinkageDataProvider dataProvider;


    /**
     * Uses the three-column mode.
     */
    public TextThreeLinkageController(Context context, List<String> firstLevelItems, LinkageDataProvider
            dataProvider) {
        this(context, firstLevelItems, dataProvider, ThreeLinkageLayout.LinkageHierarchy.THREE_LEVEL);
    }

    /**
     * Copies the first-level list, then, when a provider is given, preloads columns two and three
     * for index 0, because firstIndex and secondIndex still hold their default 0 here. With a
     * provider, the first list and the fetched second list must be non-empty, since get(0) is
     * called on each. A null or empty third fetch leaves the third column empty. The click
     * handlers are wired last and read the index fields.
     */
    public TextThreeLinkageController(Context context, List<String> firstLevelItems, LinkageDataProvider
            dataProvider, ThreeLinkageLayout.LinkageHierarchy hierarchy) {
        this.firstLevelItems = new ArrayList<>();
        secondLevelItems = new ArrayList<>();
        thirdLevelItems = new ArrayList<>();
        if (firstLevelItems != null && !firstLevelItems.isEmpty()) {
            this.firstLevelItems.addAll(firstLevelItems);
        }
        this.dataProvider = dataProvider;
        oneLevelAdapter = new ThreeLinkageAdapter(context, AdapterLevel.OneLevel);
        twoLevelAdapter = new ThreeLinkageAdapter(context, AdapterLevel.TwoLevel);
        threeLevelAdapter = new ThreeLinkageAdapter(context, AdapterLevel.ThreeLevel);
        oneLevelAdapter.setItems(this.firstLevelItems);
        twoLevelAdapter.setItems(secondLevelItems);
        threeLevelAdapter.setItems(thirdLevelItems);
        if (this.dataProvider != null) {
            List<String> two = this.dataProvider.fetchSecondLevel(this.firstLevelItems.get(firstIndex), firstIndex);
            if (two != null && two.size() > 0) {
                secondLevelItems.clear();
                secondLevelItems.addAll(two);
                twoLevelAdapter.setItems(secondLevelItems);
            }
            List<String> three = this.dataProvider.fetchThirdLevel(this.firstLevelItems.get(firstIndex), firstIndex,
                    secondLevelItems.get(secondIndex), secondIndex);
            if (three != null && three.size() > 0) {
                thirdLevelItems.clear();
                thirdLevelItems.addAll(three);
                threeLevelAdapter.setItems(thirdLevelItems);
            }
        }
        linkageLayout = new ThreeLinkageLayout(context);
        linkageLayout.setAdapter(oneLevelAdapter, twoLevelAdapter, threeLevelAdapter);
        this.hierarchy = hierarchy;
        linkageLayout.setHierarchy(this.hierarchy);
        popupWindow = new LinkagePopupWindow(context);
        popupWindow.setContentView(linkageLayout);
        // The three listeners belong to the first, second and third column, in that order.
        linkageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a first-level row resets the lower indices to 0, matching setItems,
                // which also moves each adapter's highlight back to row 0. Example: clicking row 2
                // calls fetchSecondLevel(name2, 2), then fetchThirdLevel(name2, 2, second[0], 0).
                firstIndex = position;
                secondIndex = 0;
                thirdIndex = 0;
                oneLevelAdapter.setSelectedPosition(position);
                if (TextThreeLinkageController.this.dataProvider != null) {
                    List<String> two = TextThreeLinkageController.this.dataProvider.fetchSecondLevel
                            (TextThreeLinkageController.this.firstLevelItems.get(firstIndex), firstIndex);
                    // If the fetch is empty, the second and third levels are emptied and no third
                    // level is fetched.
                    secondLevelItems.clear();
                    if (two != null && two.size() > 0) {
                        secondLevelItems.addAll(two);
                    }
                    thirdLevelItems.clear();
                    List<String> three = secondLevelItems.isEmpty() ? null : TextThreeLinkageController.this.dataProvider.fetchThirdLevel
                            (TextThreeLinkageController.this.firstLevelItems.get(firstIndex), firstIndex,
                                    secondLevelItems.get(secondIndex), secondIndex);
                    if (three != null && three.size() > 0) {
                        thirdLevelItems.addAll(three);
                    }
                }
                // Runs even without a provider, so the lower columns still get their highlight
                // reset to row 0.
                twoLevelAdapter.setItems(secondLevelItems);
                threeLevelAdapter.setItems(thirdLevelItems);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                secondIndex = position;
                thirdIndex = 0;
                twoLevelAdapter.setSelectedPosition(position);
                // In TWO_LEVEL mode a second-column click is final: the listener gets the first
                // and second picks and the popup closes. The third column is not refreshed in that
                // case.
                if (TextThreeLinkageController.this.hierarchy == ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL) {
                    if (threeLevelListener != null) {
                        threeLevelListener.onTwoLevelSelected(TextThreeLinkageController.this.firstLevelItems.get(firstIndex), firstIndex,
                                secondLevelItems.get(secondIndex), secondIndex);
                    }
                    popupWindow.dismiss();
                } else {
                    // Otherwise the third column is refetched for the new second pick. With no
                    // provider it is only reset to highlight row 0.
                    if (TextThreeLinkageController.this.dataProvider != null) {
                        List<String> three = TextThreeLinkageController.this.dataProvider.fetchThirdLevel
                                (TextThreeLinkageController.this.firstLevelItems.get(firstIndex), firstIndex,
                                        secondLevelItems.get(secondIndex), secondIndex);
                        thirdLevelItems.clear();
                        if (three != null && three.size() > 0) {
                            thirdLevelItems.addAll(three);
                        }
                    }
                    threeLevelAdapter.setItems(thirdLevelItems);
                }
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                thirdIndex = position;
                threeLevelAdapter.setSelectedPosition(position);
                // Third-column clicks report and close only in THREE_LEVEL mode; in any other mode
                // they only move the highlight.
                if (TextThreeLinkageController.this.hierarchy == ThreeLinkageLayout.LinkageHierarchy.THREE_LEVEL) {
                    if (threeLevelListener != null) {
                        threeLevelListener.onThreeLevelSelected(TextThreeLinkageController.this.firstLevelItems.get(firstIndex), firstIndex,
                                secondLevelItems.get(secondIndex), secondIndex, thirdLevelItems.get(thirdIndex), thirdIndex);
                    }
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void setOnThreeLevelSelectedListener(ThreeLevelListener listener) {
        this.threeLevelListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Matches each name against the lists already loaded and fetches nothing, so the second and
     * third lists are not reloaded for a new first name. A name that is not found maps to 0.
     * Example: with second list [A, B] and secondName C, secondIndex becomes 0 and row A is
     * highlighted.
     */
    public void setSelection(String firstName, String secondName, String threeName) {
        firstIndex = indexOf(firstLevelItems, firstName);
        secondIndex = indexOf(secondLevelItems, secondName);
        thirdIndex = indexOf(thirdLevelItems, threeName);
        oneLevelAdapter.setSelectedPosition(firstIndex);
        twoLevelAdapter.setSelectedPosition(secondIndex);
        threeLevelAdapter.setSelectedPosition(thirdIndex);
        linkageLayout.setSelection(firstIndex, secondIndex, thirdIndex);
    }

    /**
     * Linear search with TextUtils.equals, so a null name matches a null entry. It returns 0, not
     * -1, when the name is absent.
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
     * Chosen row per column, 0 by default, which the constructor's preload relies on. The click
     * handlers read these, while show() reads the adapters' selectedPosition.
     */
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;

    /**
     * Pushes the adapters' highlighted rows into the layout before opening, so a reopened popup
     * shows the last highlight.
     */
    public void show(View anchor) {
        linkageLayout.setSelection(oneLevelAdapter.selectedPosition, twoLevelAdapter.selectedPosition,
                threeLevelAdapter.selectedPosition);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Full-width, focusable popup, 370 dip tall per AndroidUtils.dipToPx, with a transparent
     * background drawable.
     */
    private static class LinkagePopupWindow extends PopupWindow {
        private LinkagePopupWindow(Context context) {
            super(context);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(AndroidUtils.dipToPx(370));
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    private enum AdapterLevel {OneLevel, TwoLevel, ThreeLevel}

    /**
     * One adapter per column. It holds its own copy of the items and the highlighted row; level
     * chooses the unselected row background.
     */
    private static class ThreeLinkageAdapter extends BaseAdapter {
        private final Context context;
        private final AdapterLevel level;
        private final List<String> items = new ArrayList<>();
        private int selectedPosition;

        public ThreeLinkageAdapter(Context context, AdapterLevel level) {
            this.context = context;
            this.level = level;
        }

        /**
         * Null is ignored and the old items and highlight stay. Otherwise the items are replaced
         * and the highlight returns to row 0.
         */
        public void setItems(List<String> items) {
            if (items != null) {
                this.items.clear();
                this.selectedPosition = 0;
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Positions outside 0..count-1, which includes any position on an empty list, are ignored,
         * so the old highlight stays.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition >= 0 && selectedPosition < getCount()) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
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
            // Only a new TextView gets size, padding, gravity and single-line settings; a recycled
            // view already has them.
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
            // Background and text colour are set on every call because a recycled view keeps the
            // previous row's colours. The selected row's background then overrides the level
            // colour in every column.
            if (level == AdapterLevel.OneLevel) {
                textView.setBackgroundColor(Color.WHITE);
            } else if (level == AdapterLevel.TwoLevel) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F4F8));
            } else if (level == AdapterLevel.ThreeLevel) {
                textView.setBackgroundColor(Color.WHITE);
            }
            if (position == selectedPosition) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F4F8));
                textView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.coloe_3A414A));
            }
            return convertView;
        }
    }

    /**
     * onTwoLevelSelected fires only in TWO_LEVEL mode and onThreeLevelSelected only in THREE_LEVEL
     * mode, each just before the popup closes.
     */
    public interface ThreeLevelListener {
        void onTwoLevelSelected(String fistLevelName, int firstLevelIndex, String secondLevelName, int
                secondLevelIndex);

        void onThreeLevelSelected(String fistLevelName, int firstLevelIndex, String secondLevelName, int
                secondLevelIndex, String threeLevelName, int threeLevelIndex);
    }

    /**
     * Called from the constructor and the click handlers with the chosen names and indices. A null
     * or empty result leaves that column empty.
     */
    public interface LinkageDataProvider {
        List<String> fetchSecondLevel(String firstLevelName, int firstLevelIndex);

        List<String> fetchThirdLevel(String fistLevelName, int firstLevelIndex, String secondLevelName, int
                secondLevelIndex);
    }
}
