package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.widget.listviewfilter.SectionFilterListener;

/**
 * A list whose current section title stays pinned at the top, pushed up by the next title, with
 * an optional index bar on the right edge: touching a letter jumps to its section and shows the
 * letter in a preview in the middle of the list. The header, the bar and the preview are drawn by
 * the list itself. For a {@link PinnedHeaderListView.PinnedHeaderAdapter}, whose rows are grouped
 * under header rows, the list pins the header of the section at the top on its own.
 */
public class PinnedHeaderListView extends ListView implements SectionFilterListener {

    /** {@link com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter#getPinnedHeaderState} values. */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private static final int MAX_ALPHA = 255;

    private com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter pinnedAdapter;

    /**
     * Rows grouped under header rows: the header of the section at the top is drawn over the
     * list, and the next section's header pushes it up as it scrolls in.
     */
    public interface PinnedHeaderAdapter {
        boolean isSectionHeader(int position);

        /** The position of the header row of the section the row at position belongs to. */
        int getSectionForPosition(int position);

        /** The header view of the section whose header row is at position. */
        View getSectionHeaderView(int position, View convertView, ViewGroup parent);

        /** A header view is reused only for a header of the same type. */
        int getSectionHeaderViewType(int position);
    }

    private ListAdapter sectionRows;
    private PinnedHeaderAdapter sectionAdapter;
    private View sectionHeader;
    private int sectionHeaderType;

    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    private IndexBarView indexBarView;
    private boolean indexBarVisible = true;

    private View previewView;
    private boolean previewVisible;

    private final Runnable hidePreview = new Runnable() {
        @Override
        public void run() {
            previewVisible = false;
            invalidate();
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view drawn as the pinned section title; the adapter fills it in configurePinnedHeader.
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        this.indexBarView = indexBarView;
        requestLayout();
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    /**
     * The view that shows the touched index letter; a TextView, or a layout holding one.
     */
    public void setPreviewView(View previewView) {
        this.previewView = previewView;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedAdapter = adapter instanceof com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter
                ? (com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter) adapter : null;
        sectionAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        sectionRows = adapter;
        sectionHeader = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureOwnView(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
        if (indexBarView != null) {
            measureOwnView(indexBarView, widthMeasureSpec, heightMeasureSpec);
        }
        if (previewView != null) {
            measureOwnView(previewView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureOwnView(View view, int widthMeasureSpec, int heightMeasureSpec) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        measureChild(view, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (indexBarView != null) {
            int width = indexBarView.getMeasuredWidth();
            indexBarView.layout(getMeasuredWidth() - width, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        if (previewView != null) {
            int width = previewView.getMeasuredWidth();
            int height = previewView.getMeasuredHeight();
            int left = (getMeasuredWidth() - width) / 2;
            int top = (getMeasuredHeight() - height) / 2;
            previewView.layout(left, top, left + width, top + height);
        }
    }

    /**
     * Places the pinned title for the given first visible row: shown at the top, pushed up while
     * the next section's title scrolls in, or hidden.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || pinnedAdapter == null) {
            return;
        }
        int state = pinnedAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PINNED_HEADER_GONE:
                headerVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                pinnedAdapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    y = firstView.getBottom() - headerHeight;
                }
                pinnedAdapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter != null) {
            drawSectionHeader(canvas);
        }
        if (headerView != null && headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
        if (indexBarView != null && indexBarVisible) {
            drawChild(canvas, indexBarView, getDrawingTime());
        }
        if (previewView != null && previewVisible) {
            drawChild(canvas, previewView, getDrawingTime());
        }
    }

    /**
     * Draws the header of the first visible row's section at the top; when the next section's
     * header row is closer to the top than the pinned header is high, the pinned one moves up
     * with it.
     */
    private void drawSectionHeader(Canvas canvas) {
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        int count = sectionRows.getCount();
        if (getChildCount() == 0 || first < 0 || first >= count) {
            return;
        }
        int section = sectionAdapter.getSectionForPosition(first);
        int type = sectionAdapter.getSectionHeaderViewType(section);
        View header = sectionAdapter.getSectionHeaderView(section,
                sectionHeader != null && type == sectionHeaderType ? sectionHeader : null, this);
        if (header == null) {
            return;
        }
        sectionHeader = header;
        sectionHeaderType = type;

        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        int height = header.getMeasuredHeight();
        header.layout(0, 0, header.getMeasuredWidth(), height);

        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < count; i++) {
            if (sectionAdapter.isSectionHeader(first + i)) {
                offset = Math.min(0, getChildAt(i).getTop() - height);
                break;
            }
        }
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        canvas.clipRect(0, 0, header.getMeasuredWidth(), height);
        header.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isOnIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexBarView != null && indexBarVisible
                && (indexBarView.mIsIndexing || isOnIndexBar(ev))) {
            if (indexBarView.onTouchEvent(ev)) {
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(hidePreview);
                postDelayed(hidePreview, 100);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIndexBar(MotionEvent ev) {
        return indexBarView != null && indexBarVisible && ev.getAction() == MotionEvent.ACTION_DOWN
                && indexBarView.getSectionArr() != null && indexBarView.getSectionArr().size() > 1
                && indexBarView.contains(ev.getX(), ev.getY());
    }

    /**
     * Called by the index bar: shows the touched letter and jumps to its section (a section
     * position of -1 means the letter has no section and the list stays where it is).
     */
    @Override
    public void filterList(float sideIndexY, int sectionIndex, String sectionText) {
        if (previewView != null) {
            TextView textView = findTextView(previewView);
            if (textView != null) {
                textView.setText(sectionText);
            }
            removeCallbacks(hidePreview);
            previewVisible = true;
        }
        if (sectionIndex >= 0) {
            setSelection(sectionIndex);
        }
        invalidate();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
