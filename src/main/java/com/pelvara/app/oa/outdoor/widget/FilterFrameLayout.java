/*
 * A FrameLayout that can block every touch to itself and its children: while the flag set through
 * setFoucs is false, dispatchTouchEvent reports each event as consumed, logs it and never passes
 * it on. The flag starts true, so touches flow normally until setFoucs(false) is called.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelvara.lib.sdk.log.Logger;

public class FilterFrameLayout extends FrameLayout {

    private boolean foucs = true;

    public FilterFrameLayout(Context context) {
        super(context);
    }

    public FilterFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // swallow all touches while focus is disabled
        if (!foucs) {
            Logger.error("filter", "拦截");
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing true restores normal dispatch from the next event onward.
     */
    public void setFoucs(boolean foucs) {
        this.foucs = foucs;
    }
}
