/*
 * Shows one dot per ViewPager page and enlarges the dot of the current page. setViewPager must
 * come first: it registers this view as the pager's page listener and builds the dots. After that,
 * each page selection resizes and re-skins the dots through setCurrentItem. mSelectedIndex
 * survives rebuilds, so notifyDataSetChanged can restore the selection.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.DisplayUtils;

/**
 * 引导页指示器
 */
public class SplashPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mSelectedIndex;

    public SplashPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashPageIndicator(Context context) {
        super(context);
    }

    public void setViewPager(ViewPager viewPager) {
        // Gravity is set on every call, even when the same pager is passed again and the method
        // returns early without adding a second listener.
        setGravity(Gravity.CENTER_VERTICAL);

        if (mViewPager == viewPager) {
            return;
        }

        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Needs a bound pager because it reads the adapter count from mViewPager, and it rebuilds all
     * dots from scratch on each call.
     */
    public void notifyDataSetChanged() {
        removeAllViews();

        final int amount = mViewPager.getAdapter().getCount();
        for (int i = 0; i < amount; ++i) {
            final ImageView iconView = new ImageView(getContext());
            if (i > 0) {

                // Every dot after the first gets a 10 dp left gap. The wrap-content size here is
                // overwritten by setCurrentItem.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = DisplayUtils.dp2px(10);
                addView(iconView, layoutParams);
            } else
                addView(iconView);
        }

        // The clamp applies when the index is not below the page count. For example, with 3 pages
        // a stored index of 5 becomes 2.
        if (mSelectedIndex >= amount) {
            // With zero pages the index becomes -1, and setCurrentItem then marks no dot as
            // selected.
            mSelectedIndex = amount - 1;
        }

        setCurrentItem(mSelectedIndex);
        // setCurrentItem changes width and height on the existing params objects, so a layout pass
        // is requested to apply them.
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        mSelectedIndex = item;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // An item outside 0 to count-1 leaves every dot in the normal 8 dp style.
            final boolean isSelected = i == item;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (isSelected) {
                params.height = params.width = DisplayUtils.dp2px(16);
                child.setBackgroundResource(R.drawable.ic_splash_indicator_selected);
            } else {
                params.height = params.width = DisplayUtils.dp2px(8);
                child.setBackgroundResource(R.drawable.ic_splash_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
