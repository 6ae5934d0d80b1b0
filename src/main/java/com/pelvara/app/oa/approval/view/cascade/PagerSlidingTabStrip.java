/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. setViewPager stores the pager,
 * listens for page changes and calls notifyDataSetChanged, which builds one tab per adapter page
 * inside a single LinearLayout. Tab clicks move the pager, and every page change, whether from a
 * click or a swipe, reaches updateSelection, which recolours the tabs and scrolls the chosen one
 * into view. The pager field is shared by all three methods, so no tabs appear until setViewPager
 * has been called.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The current
 * page's tab is highlighted and tapping a tab turns to its page. notifyDataSetChanged rebuilds the
 * tabs after the pages change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_TEXT_COLOR = 0xFF1E8AE8;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * The only child of the scroll view; child index i is the tab for page i, which
     * updateSelection relies on when it compares indexes with the page position.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to at least the strip's width, so a few narrow tabs still fill
        // the row instead of leaving a gap on the right.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Without this listener a swipe would change the page but leave the old tab coloured.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Views are cleared before the null check, so without a pager or adapter the strip is left
        // empty rather than showing stale tabs.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Turns 12dp into pixels for the side padding; on a screen with density 2.0 that gives 24
        // px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(adapter.getPageTitle(i));
            // A final copy of the loop index, so each click listener keeps its own page number.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colours the tab of the page already showing, since building the tabs fires no
        // page-change event.
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
        // getChildAt gives null for a position with no tab, so an out-of-range page only
        // recolours. Otherwise the tab's left edge is placed a third of the strip's width in from
        // the left: a tab at 600 px in a 900 px strip scrolls to 300, and Math.max keeps the first
        // tabs at 0.
        View selected = tabsContainer.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(Math.max(0, selected.getLeft() - getWidth() / 3), 0);
        }
    }
}
