/*
 * Builds one TextView tab per adapter page when setViewPager is called, and listens to that pager.
 * Each scroll callback moves the TabStrip's line, recolours the tab texts and scrolls the row to
 * keep the tab in view, then passes the callback on to the listener from setOnPageChangeListener.
 * The line slides from a tab to the next by the pager's offset, and its colour blends between the
 * two tabs' TabColorizer colours. Tabs are made once, from the adapter as it is at that moment.
 */
package com.pelvara.design.widget.SrollableLinearLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
 * A row of tabs, one per page of a ViewPager, with a line under the tab of the current page that
 * follows the pager as it is dragged. Tapping a tab turns to its page. The row scrolls when the
 * tabs do not fit, unless they are set to share the width evenly.
 */
public class MaterialSlidingTabLayout extends HorizontalScrollView {

    /**
     * The colour of the line under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF999999;

    /**
     * The only child of the scroll view; fill viewport makes it at least as wide as the view,
     * which lets evenly weighted tabs share the width.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * A single instance, so it can be removed from a previous pager.
     */
    private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();
    private TabColorizer tabColorizer;
    private boolean distributeEvenly;

    public MaterialSlidingTabLayout(Context context) {
        this(context, null);
    }

    public MaterialSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Read only while tabs are made, so it must be set before setViewPager to take effect.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Also told of the pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so a null pager leaves an empty row.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs, and none are added later on their own.
        if (adapter == null) {
            return;
        }
        // 16 dp left and right, and half that above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width and weight 1 split the strip equally among the tabs.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only turns the pager; the pager's page callbacks then move the line and the
                    // colours.
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Marks the pager's current page at once, before any callback arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // The point under the line: tab left 400, width 200 and offset 0.5 give 500. In a 900
            // px view the row scrolls to 500 - 300 = 200, which keeps that point a third from the
            // left edge; the scroll never goes below 0.
            int x = tab.getLeft() + Math.round(offset * tab.getWidth());
            scrollTo(Math.max(0, x - getWidth() / 3), 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                // Forwarded only after the strip has updated.
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 snaps the line fully under the selected tab.
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs in a row, with the line under the current one.
     */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw otherwise, and the line would never appear.
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Text switches to the next tab once the pager is more than halfway there:
                // position 2 with offset 0.6 rounds to 3.
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(i == Math.round(position + offset) ? SELECTED_TEXT_COLOR : TEXT_COLOR);
                }
            }
            invalidate();
        }

        private int colorAt(int position) {
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorAt(selectedPosition);
            View next = getChildAt(selectedPosition + 1);
            // An offset of 0, or no tab after the selected one, keeps the line fully under the
            // selected tab.
            if (selectionOffset > 0f && next != null) {
                // A linear mix of the two tabs' edges: offset 0.25 moves each edge a quarter of
                // the way to the next tab's.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                // The next tab's colour is weighted by the offset and the current tab's colour by
                // the rest.
                color = blend(colorAt(selectedPosition + 1), color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        private int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // Each 8-bit ARGB channel is mixed separately and truncated, then packed back; ratio 1
            // gives color1 and ratio 0 gives color2.
            int a = (int) (((color1 >>> 24) & 0xFF) * ratio + ((color2 >>> 24) & 0xFF) * inverse);
            int r = (int) (((color1 >> 16) & 0xFF) * ratio + ((color2 >> 16) & 0xFF) * inverse);
            int g = (int) (((color1 >> 8) & 0xFF) * ratio + ((color2 >> 8) & 0xFF) * inverse);
            int b = (int) ((color1 & 0xFF) * ratio + (color2 & 0xFF) * inverse);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
