/*
 * Shows one fixed-width page per adapter page, side by side in a horizontal scroll, with each page
 * listing its items vertically inside a ScrollView. A long press can then drag an item or a whole
 * page. The long-press listeners record the dragged view with its page and position, and from then
 * on this view claims the whole touch stream. Each move may auto-scroll, then relocates the view
 * in the layout, applies the same move to the adapter's data through moveItem or movePage, and
 * reports it to the DragListener. Up or cancel ends the drag, and the moves already made stay.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.app.oa.R;

/**
 * 横向排列的页（如任务板），每页里是竖直排列的项（如任务卡片）。长按一项可把它拖到本页或其他页的某个位置，
 * 长按一页的空白处可与相邻页交换位置。
 */
public class DraggedViewPager extends HorizontalScrollView {

    /**
     * Pages take this fraction of the screen width, not of this view's width: a 1080 px wide
     * display gives 918 px pages.
     */
    private static final float PAGE_WIDTH_RATIO = 0.85F;

    private LinearLayout pageContainer;
    private DraggedViewPagerAdapter<?, ?> controller;
    private DragListener dragListener;
    private PageDragSetting pageDragSetting;

    private boolean dragEnabled = true;
    /**
     * Starts at 0, so nothing can be dragged until setCanDragedCount gets a positive count; pages
     * at index count or above neither start a drag nor accept a drop.
     */
    private int canDragedCount;
    /**
     * Minimum milliseconds between two applied moves of an item drag; pageSwapDelay does the same
     * for page drags.
     */
    private int itemMoveDelay;
    private int pageSwapDelay;

    //拖动状态
    private View dragView;
    /**
     * A non-null dragView marks a drag in progress; dragPage and dragPos are -1 when idle and are
     * updated after every move, so they name the dragged view's current page and list index
     * (dragPos stays -1 for page drags).
     */
    private int dragPage = -1;
    private int dragPos = -1;
    private boolean draggingPage;
    /**
     * Uptime of the last applied move; startDrag resets it to 0 so the first move of a drag is not
     * held back by the delay.
     */
    private long lastMoveTime;

    public DraggedViewPager(Context context) {
        this(context, null);
    }

    public DraggedViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggedViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(pageContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setController(DraggedViewPagerAdapter<?, ?> controller) {
        this.controller = controller;
        controller.attach(this);
        notifyDataSetChanged();
    }

    public void setDraggedViewPagerListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setPageDragSetting(PageDragSetting setting) {
        this.pageDragSetting = setting;
    }

    public void setIsDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * 只有前 count 页可以拖动和放置
     */
    public void setCanDragedCount(int count) {
        this.canDragedCount = count;
    }

    public void setItemMoveDelay(int delay) {
        this.itemMoveDelay = delay;
    }

    public void setPageSwapDelay(int delay) {
        this.pageSwapDelay = delay;
    }

    public void notifyDataSetChanged() {
        pageContainer.removeAllViews();
        if (controller == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int pageWidth = (int) (getResources().getDisplayMetrics().widthPixels * PAGE_WIDTH_RATIO);
        for (int page = 0; page < controller.getPageCount(); page++) {
            View pageView = inflater.inflate(controller.getPageLayoutId(), pageContainer, false);
            pageContainer.addView(pageView, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            // Null when the page layout has no ScrollView with id dvp_scroll_view; such a page is
            // shown without items.
            LinearLayout list = getListLayout(pageView);
            if (list != null) {
                for (int pos = 0; pos < controller.getItemCount(page); pos++) {
                    View itemView = inflater.inflate(controller.getItemLayoutId(), list, false);
                    list.addView(itemView);
                    controller.bindItemView(itemView, page, pos);
                    itemView.setOnLongClickListener(itemLongClickListener);
                }
            }
            controller.bindPageView(pageView, page);
            pageView.setOnLongClickListener(pageLongClickListener);
        }
    }

    /**
     * 页里 ScrollView 中的竖直列表，没有时建一个
     */
    private LinearLayout getListLayout(View pageView) {
        // Reuses an existing LinearLayout child of the ScrollView after emptying it, or else
        // replaces the ScrollView's content with a new vertical list; getListLayoutOf finds the
        // same list without changing anything.
        View scroll = pageView.findViewById(R.id.dvp_scroll_view);
        if (!(scroll instanceof ScrollView)) {
            return null;
        }
        ScrollView scrollView = (ScrollView) scroll;
        if (scrollView.getChildCount() > 0 && scrollView.getChildAt(0) instanceof LinearLayout) {
            LinearLayout list = (LinearLayout) scrollView.getChildAt(0);
            list.removeAllViews();
            return list;
        }
        scrollView.removeAllViews();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!dragEnabled || !(v.getParent() instanceof LinearLayout)) {
                return false;
            }
            LinearLayout list = (LinearLayout) v.getParent();
            int page = indexOfPage(list);
            if (page < 0 || page >= canDragedCount) {
                return false;
            }
            // The view's index among its siblings serves as its data position, which holds because
            // every move updates views and data together.
            startDrag(v, page, list.indexOfChild(v), false);
            return true;
        }
    };

    private OnLongClickListener pageLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int page = pageContainer.indexOfChild(v);
            // Page drags need a PageDragSetting: with none set, no page drag can start, although a
            // null setting does not block drops.
            if (page < 0 || page >= canDragedCount || pageDragSetting == null || !pageDragSetting.canDragPage(page)) {
                return false;
            }
            startDrag(v, page, -1, true);
            return true;
        }
    };

    private void startDrag(View view, int page, int pos, boolean isPage) {
        dragView = view;
        dragPage = page;
        dragPos = pos;
        draggingPage = isPage;
        lastMoveTime = 0;
        view.setAlpha(0.6F);
        requestDisallowInterceptTouchEvent(true);
        if (dragListener != null) {
            dragListener.onDragStarted();
        }
    }

    private int indexOfPage(View list) {
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            View pageView = pageContainer.getChildAt(i);
            if (getListLayoutOf(pageView) == list) {
                return i;
            }
        }
        return -1;
    }

    private LinearLayout getListLayoutOf(View pageView) {
        View scroll = pageView.findViewById(R.id.dvp_scroll_view);
        if (scroll instanceof ScrollView && ((ScrollView) scroll).getChildCount() > 0
                && ((ScrollView) scroll).getChildAt(0) instanceof LinearLayout) {
            return (LinearLayout) ((ScrollView) scroll).getChildAt(0);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging, events bypass normal dispatch and the HorizontalScrollView's own
        // scrolling; moves drive the drag, up or cancel ends it, and every other action is
        // consumed.
        if (dragView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(ev.getX(), ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void onDragMove(float x, float y) {
        autoScroll(x);
        int delay = draggingPage ? pageSwapDelay : itemMoveDelay;
        long now = SystemClock.uptimeMillis();
        if (now - lastMoveTime < delay) {
            return;
        }
        // Event x is relative to this view; adding the scroll offset gives a position inside
        // pageContainer, which pageAt compares with page bounds.
        int targetPage = pageAt(x + getScrollX());
        if (targetPage < 0 || targetPage >= canDragedCount) {
            return;
        }
        if (draggingPage) {
            // A page is removed and reinserted at the target index in both layout and data, so
            // pages A, B, C with A dropped on index 2 become B, C, A.
            if (targetPage != dragPage && (pageDragSetting == null || pageDragSetting.canDropPage(targetPage))) {
                pageContainer.removeView(dragView);
                pageContainer.addView(dragView, targetPage);
                controller.movePage(dragPage, targetPage);
                if (dragListener != null) {
                    dragListener.onPageMoved(dragPage, targetPage);
                }
                dragPage = targetPage;
                lastMoveTime = now;
            }
            return;
        }
        LinearLayout targetList = getListLayoutOf(pageContainer.getChildAt(targetPage));
        if (targetList == null) {
            return;
        }
        // positionAt still counts the dragged view when it is in targetList, so on the same page
        // an index past dragPos is reduced by one: with dragPos 1 and the pointer above the center
        // of child 3, the view ends at index 2.
        int targetPos = positionAt(targetList, y);
        if (targetPage == dragPage && targetPos > dragPos) {
            targetPos--;
        }
        // The pointer is still over the dragged item's own slot, e.g. dragPos 1 with positionAt
        // giving 1 or 2, so nothing moves.
        if (targetPage == dragPage && targetPos == dragPos) {
            return;
        }
        LinearLayout fromList = (LinearLayout) dragView.getParent();
        fromList.removeView(dragView);
        targetPos = Math.min(targetPos, targetList.getChildCount());
        targetList.addView(dragView, targetPos);
        controller.moveItem(dragPage, dragPos, targetPage, targetPos);
        if (dragListener != null) {
            dragListener.onItemMoved(dragPage, dragPos, targetPage, targetPos);
        }
        dragPage = targetPage;
        dragPos = targetPos;
        lastMoveTime = now;
    }

    private int pageAt(float contentX) {
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            View child = pageContainer.getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * y 在本视图中的位置所对应的列表下标：落在哪一项的上半部分就插到它前面
     */
    private int positionAt(LinearLayout list, float y) {
        // The pointer y is turned into screen coordinates and compared with the vertical center of
        // each child's visible rectangle; the first center below the pointer gives the insertion
        // index, and an empty list gives 0.
        Rect rect = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.getGlobalVisibleRect(rect);
            int[] location = new int[2];
            getLocationOnScreen(location);
            float screenY = y + location[1];
            if (screenY < rect.centerY()) {
                return i;
            }
        }
        return list.getChildCount();
    }

    private void autoScroll(float x) {
        // The edge band is a tenth of the width: on a 1000 px wide view, a pointer within 100 px
        // of either side scrolls 100 px that way per move event.
        int edge = getWidth() / 10;
        if (x < edge) {
            smoothScrollBy(-edge, 0);
        } else if (x > getWidth() - edge) {
            smoothScrollBy(edge, 0);
        }
    }

    private void endDrag() {
        // Moves were already applied during the drag, so ending only restores alpha, clears state
        // and lets ancestors intercept again.
        if (dragView != null) {
            dragView.setAlpha(1F);
        }
        dragView = null;
        dragPage = -1;
        dragPos = -1;
        draggingPage = false;
        requestDisallowInterceptTouchEvent(false);
        if (dragListener != null) {
            dragListener.onDragEnded();
        }
    }
}
