/*
 * Reports the start and end of a fling to a listener, and tracks whether the view is scrolled to
 * the bottom. fling notifies the start and posts a checker that samples the scroll position every
 * 100 ms. It reports the stop once two samples match or the view is back at the top.
 * onScrollChanged separately sets the bottom flag on every scroll.
 */
package com.lanritor.contact;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class FlingDetectScrollView extends NestedScrollView {
    /**
     * Polling interval, in milliseconds, between two scroll position samples.
     */
    private static final int DELAY_MILLIS = 100;
    /**
     * Scroll position from the previous sample, compared with the current one to detect that
     * scrolling has stopped.
     */
    private int mPreviousPosition;
    private FlingListener mFlingListener;
    private boolean reachBottom = false;
    private Runnable mScrollChecker;

    public FlingDetectScrollView(Context context) {
        super(context);
        init();
    }

    public FlingDetectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlingDetectScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollChecker = new Runnable() {
            @Override
            public void run() {
                int position = getScrollY();
                // Reaching the top also ends the fling, even mid-movement, e.g. a sample of 0
                // after 300.
                if (mPreviousPosition - position == 0 || position == 0) {
                    if (mFlingListener != null) {
                        mFlingListener.onFlingStop();
                    }
                    removeCallbacks(mScrollChecker);
                } else {
                    mPreviousPosition = getScrollY();
                    FlingDetectScrollView.this.postDelayed(mScrollChecker, DELAY_MILLIS);
                }
            }
        };
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // With no listener set, no polling starts at all.
        if (mFlingListener != null) {
            mFlingListener.onFlingStart();
            post(mScrollChecker);
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        View view = getChildAt(getChildCount() - 1);
        // Zero only when the last child's bottom exactly meets the visible bottom, e.g. child
        // bottom 2000, height 800, scrollY 1200.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));// 差值
        if (diff == 0) {
            reachBottom = true;
        } else {
            reachBottom = false;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public FlingListener getOnFlingListener() {
        return mFlingListener;
    }

    public boolean isReachBottom() {
        return reachBottom;
    }

    public void setOnFlingListener(FlingListener flingListener) {
        mFlingListener = flingListener;
    }

    public interface FlingListener {
        void onFlingStart();

        void onFlingStop();
    }
}
