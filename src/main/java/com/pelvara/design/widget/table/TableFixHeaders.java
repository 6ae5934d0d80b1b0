/*
 * Shows a TableAdapter as a grid whose row -1 and column -1 are header strips that stay fixed
 * while the body scrolls under them. The adapter's sizes are cached in widths and heights, shifted
 * by one so that index 0 is the header. Every scroll goes through scrollTo, which clamps the
 * offsets and calls layoutCells. layoutCells hands all children back to the ViewRecycler by view
 * type, then builds views only for the cells in sight. dispatchDraw paints the body clipped to the
 * area outside the headers, then paints the headers on top. Drags past the touch slop are taken
 * from the children; a fling is replayed from a Scroller by a posted runnable, and adapter changes
 * rebuild everything through resetTable.
 */
package com.pelvara.design.widget.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table whose first row (row -1 of the adapter) and first column (column -1) stay in place
 * while the cells scroll both ways under them. Only the cells in sight are views; the others are
 * recycled by type.
 */
public class TableFixHeaders extends ViewGroup {

    private TableAdapter adapter;
    private ViewRecycler recycler;
    /**
     * widths[column + 1] is the width of a column, and widths[0] is the header column. heights
     * uses the same layout for rows.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    /**
     * Offsets of the body in pixels, kept within 0..maxScrollX() and 0..maxScrollY() by scrollTo.
     */
    private int scrollX;
    private int scrollY;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * Rebuilt by each layoutCells; dispatchDraw draws these views in list order.
     */
    private final List<View> bodyViews = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    /** The row and column each child shows. */
    private final Map<View, int[]> cellOfView = new IdentityHashMap<>();

    /**
     * Any change or invalidation reported by the adapter drops every view and re-reads the sizes,
     * keeping the current scroll offsets as far as they still fit.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetTable();
        }

        @Override
        public void onInvalidated() {
            resetTable();
        }
    };

    /**
     * Moves to the Scroller's position every 16 ms until the fling ends. scrollTo clamps each
     * step, so a fling cannot leave the table.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                if (!scroller.isFinished()) {
                    postDelayed(this, 16);
                }
            }
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unregistering first stops the old adapter from resetting this table. A new adapter always
     * starts at the top left.
     */
    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        scrollX = 0;
        scrollY = 0;
        resetTable();
    }

    /**
     * Creates a fresh recycler, so views from before the reset are not reused. With 3 columns,
     * widths gets length 4 and widths[0] = getWidth(-1).
     */
    private void resetTable() {
        removeAllViews();
        cellOfView.clear();
        bodyViews.clear();
        headerViews.clear();
        if (adapter == null) {
            recycler = null;
            widths = new int[0];
            heights = new int[0];
            return;
        }
        recycler = new ViewRecycler(adapter.getViewTypeCount());
        widths = new int[adapter.getColumnCount() + 1];
        for (int column = -1; column < adapter.getColumnCount(); column++) {
            widths[column + 1] = adapter.getWidth(column);
        }
        heights = new int[adapter.getRowCount() + 1];
        for (int row = -1; row < adapter.getRowCount(); row++) {
            heights[row + 1] = adapter.getHeight(row);
        }
        // Re-clamps the kept offsets to the new total size and lays the cells out again.
        scrollTo(scrollX, scrollY);
        requestLayout();
    }

    /**
     * The loop also stops at the array end, so a range that runs past it just sums what exists.
     */
    private int sum(int[] values, int from, int count) {
        int total = 0;
        for (int i = from; i < from + count && i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    private int maxScrollX() {
        // The total includes the header column. For example, widths 50,100,100,100 sum to 350; in
        // a 200 px view the limit is 150, and in a 400 px view it is 0.
        return Math.max(0, sum(widths, 0, widths.length) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, sum(heights, 0, heights.length) - getHeight());
    }

    /**
     * Scrolls the cells so the given point of the body is at the top left, within the table.
     */
    @Override
    public void scrollTo(int x, int y) {
        scrollX = Math.max(0, Math.min(x, maxScrollX()));
        scrollY = Math.max(0, Math.min(y, maxScrollY()));
        layoutCells();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(scrollX + x, scrollY + y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the size is not exact, the table takes the smaller of the offered size and its full
        // content size, and an offered 0 counts as no limit. An AT_MOST of 500 with 350 px of
        // content gives 350.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width == 0 ? Integer.MAX_VALUE : width, sum(widths, 0, widths.length));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(height == 0 ? Integer.MAX_VALUE : height, sum(heights, 0, heights.length));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamps against the new size and rebuilds the cells, since the visible set depends on
        // getWidth and getHeight.
        scrollTo(scrollX, scrollY);
    }

    /**
     * Puts a view for every cell in sight (and the headers) at its place, recycling the rest.
     */
    private void layoutCells() {
        // Each child goes back to the recycler under the view type of the cell it showed. That
        // type is asked from the adapter again, so it must not have changed since the view was
        // placed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int[] cell = cellOfView.get(child);
            if (cell != null && recycler != null) {
                recycler.push(child, adapter.getItemViewType(cell[0], cell[1]));
            }
        }
        removeAllViewsInLayout();
        cellOfView.clear();
        bodyViews.clear();
        headerViews.clear();
        // Nothing is placed until the view has a size, so the first pass happens in onLayout.
        if (adapter == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int headerWidth = widths[0];
        int headerHeight = heights[0];

        int firstColumn = 0;
        int left = headerWidth - scrollX;
        // This skips columns whose right edge is at or left of the header's right edge. With
        // headerWidth 50, scrollX 120 and 100 px columns, left starts at -70. Column 0 ends at 30
        // and is skipped, so column 1 starts at 30 and its first 20 px are clipped under the
        // header.
        while (firstColumn < adapter.getColumnCount() && left + widths[firstColumn + 1] <= headerWidth) {
            left += widths[firstColumn + 1];
            firstColumn++;
        }
        int firstRow = 0;
        int top = headerHeight - scrollY;
        while (firstRow < adapter.getRowCount() && top + heights[firstRow + 1] <= headerHeight) {
            top += heights[firstRow + 1];
            firstRow++;
        }

        int y = top;
        // Rows stop once y reaches the view height, and columns once x reaches the view width, so
        // only cells that are at least partly in sight get views.
        for (int row = firstRow; row < adapter.getRowCount() && y < getHeight(); row++) {
            int x = left;
            for (int column = firstColumn; column < adapter.getColumnCount() && x < getWidth(); column++) {
                bodyViews.add(placeCell(row, column, x, y));
                x += widths[column + 1];
            }
            y += heights[row + 1];
        }
        int x = left;
        for (int column = firstColumn; column < adapter.getColumnCount() && x < getWidth(); column++) {
            // Column headers share the body's x positions and sit at y 0; row headers below share
            // the body rows' y positions at x 0.
            headerViews.add(placeCell(-1, column, x, 0));
            x += widths[column + 1];
        }
        y = top;
        for (int row = firstRow; row < adapter.getRowCount() && y < getHeight(); row++) {
            headerViews.add(placeCell(row, -1, 0, y));
            y += heights[row + 1];
        }
        // The corner cell is added last, so it is drawn over both header strips where they meet.
        headerViews.add(placeCell(-1, -1, 0, 0));
        invalidate();
    }

    private View placeCell(int row, int column, int x, int y) {
        int type = adapter.getItemViewType(row, column);
        // The adapter fills a recycled view of the cell's type. The returned view is then
        // remembered with its row and column, so layoutCells can recycle it.
        View view = adapter.getView(row, column, recycler.pop(type), this);
        cellOfView.put(view, new int[]{row, column});
        int width = widths[column + 1];
        int height = heights[row + 1];
        // Adds the view without a new layout request, then measures and places it at exactly the
        // cached cell size.
        addViewInLayout(view, -1, new LayoutParams(width, height), true);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(x, y, x + width, y + height);
        return view;
    }

    /**
     * The cells are drawn clipped to the area under the headers, the headers over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        long time = getDrawingTime();
        canvas.save();
        // The clip excludes the header strips from the body. Headers are then drawn unclipped over
        // it, with the corner last.
        canvas.clipRect(widths.length > 0 ? widths[0] : 0, heights.length > 0 ? heights[0] : 0, getWidth(), getHeight());
        for (View view : bodyViews) {
            drawChild(canvas, view, time);
        }
        canvas.restore();
        for (View view : headerViews) {
            drawChild(canvas, view, time);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On down, any fling stops and the start point is recorded. Once the finger moves more
        // than touchSlop on either axis, this returns true, so the rest of the gesture goes to
        // onTouchEvent instead of the children.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left by 10 px gives lastX - x = 10, so the body scrolls 10 px
                // further right into the table.
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                // A fling starts if either axis beats the minimum velocity. The velocities are
                // negated because the content moves against the finger, and the Scroller is
                // bounded to the same limits scrollTo uses.
                if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                    scroller.fling(scrollX, scrollY, -velocityX, -velocityY, 0, maxScrollX(), 0, maxScrollY());
                    post(flingStep);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
