package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that moves its {@link CirclePagerIndicator} along, and that can be told to leave
 * touches to its pages (while an emoticon preview follows the finger, for instance).
 */
public class MyViewPager extends ViewPager {

    /**
     * While false, every pager ignores touches, so a drag inside a page does not turn the page.
     */
    public static boolean shouldInterruptTouch = true;

    private CirclePagerIndicator indicator;

    public MyViewPager(Context context) {
        super(context);
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentItem(position);
                }
            }
        });
    }

    public void setIndicator(CirclePagerIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setCurrentItem(getCurrentItem());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldInterruptTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return shouldInterruptTouch && super.onTouchEvent(ev);
    }
}
