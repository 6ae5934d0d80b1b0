/*
 * Scroll view meant to host the DragGridView. As its DragStateListener, it stops intercepting
 * touches while a drag runs, so the grid gets every move. As its ImageScrollListener, it scrolls
 * smoothly by the step reported when the drag image nears an edge. setScrollable(false) makes it
 * consume touches without scrolling.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 触摸滑动事件控制
 */
public class MyScrollView extends ScrollView implements DragGridView.DragStateListener, DragGridView.ImageScrollListener {
    // 标记是否是列表上的触摸滑动时间
    private boolean childOnScroll = false;

    // 可否滑动
    private boolean scrollable = true;

    public MyScrollView(Context context) {
        super(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return childOnScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scrollable || super.onTouchEvent(ev);
    }

    @Override
    public void notifyDragStateChanged(boolean isDrag) {
        childOnScroll = isDrag;
    }

    @Override
    public void onScroll(int speed) {
        smoothScrollBy(0, speed);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
