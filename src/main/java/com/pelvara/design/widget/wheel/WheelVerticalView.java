/*
 * Draws a vertical picker wheel whose items come from the adapter held by AbstractWheel. Both
 * onMeasure and onDraw call buildItems, which refills a private LinearLayout with the views around
 * currentItem. It reuses earlier views from two pools, one for real items and one for blank
 * places. getItemDimension gives the height of one row; it is measured from item 0 and cached
 * until onAdapterChanged clears it. onDraw lays the column out at the content width and shifts it
 * so that the current item, moved by scrollingOffset, sits centred between two lines.
 */
package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A wheel that turns up and down, showing a few items above and below the current one, which
 * sits between two lines in the middle.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * The number of rows the wheel asks for in height when its height is not given exactly.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int itemHeight;
    /** Holds the item views being drawn; it is laid out and drawn by this view. */
    private final LinearLayout itemsLayout;
    /**
     * Views of real items that buildItems took out of the layout, offered back to the adapter as
     * convertView. Blank views are pooled apart so the adapter gets back a view of the kind it
     * made.
     */
    private final List<View> recycledItems = new ArrayList<>();
    private final List<View> recycledEmptyItems = new ArrayList<>();
    /** The views in the items layout that stand for blank places. */
    private final Set<View> emptyItems = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    private final Paint linePaint = new Paint();

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(LINE_COLOR);
        // The stroke is one dp in pixels, but never thinner than one pixel.
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    /**
     * A new layout is requested because both the wanted height and the number of built rows depend
     * on this count.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    @Override
    protected void onAdapterChanged() {
        // Views of the old adapter may have another layout.
        itemsLayout.removeAllViews();
        recycledItems.clear();
        recycledEmptyItems.clear();
        emptyItems.clear();
        // Zero makes the next getItemDimension measure item 0 of the new adapter.
        itemHeight = 0;
    }

    @Override
    protected int getItemDimension() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View item = viewAdapter.getItem(0, null, itemsLayout);
            if (item != null) {
                // Item 0 is measured with no height limit, and its natural height becomes the row
                // height for every item.
                item.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
        }
        // With no measurable item, the rows share the view's height evenly; 300 px and 5 visible
        // items give 60. This fallback is not cached, so it follows later size changes.
        if (itemHeight <= 0 && getHeight() > 0) {
            return getHeight() / visibleItems;
        }
        return itemHeight;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getAxisVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    protected int getBaseDimension() {
        return getHeight();
    }

    /**
     * Fills the items layout with the items from half the visible count (plus one) before the
     * current item to as many after it; returns the index of the first one.
     */
    private int buildItems() {
        // Current children go back to the pools. emptyItems is an identity set, so it tells a
        // blank view from an item view by reference alone.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (emptyItems.contains(child)) {
                recycledEmptyItems.add(child);
            } else {
                recycledItems.add(child);
            }
        }
        itemsLayout.removeAllViews();
        emptyItems.clear();
        // For example, visibleItems 5 and currentItem 10 give half 3, first 7 and the seven
        // indices 7 to 13. The extra row on each side covers an item that is partly scrolled into
        // view.
        int half = visibleItems / 2 + 1;
        int first = currentItem - half;
        int count = getItemsCount();
        for (int index = first; index <= currentItem + half; index++) {
            View view = null;
            int real = index;
            if (isCyclic && count > 0) {
                // Wraps negative and high indices into range; with count 12, -1 becomes 11 and 12
                // becomes 0.
                real = ((index % count) + count) % count;
            }
            if (real >= 0 && real < count) {
                View convert = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
                view = viewAdapter.getItem(real, convert, itemsLayout);
            }
            // An index outside a non-cyclic wheel, or an item the adapter returns as null, becomes
            // a blank place. A plain View is the fallback, so every row is filled.
            if (view == null) {
                View convert = recycledEmptyItems.isEmpty() ? null : recycledEmptyItems.remove(recycledEmptyItems.size() - 1);
                view = viewAdapter.getEmptyItem(convert, itemsLayout);
                if (view == null) {
                    view = new View(getContext());
                }
                emptyItems.add(view);
            }
            // The adapter may return a view that is still attached elsewhere, and addView throws
            // for a child that already has a parent.
            if (view.getParent() != null) {
                ((LinearLayout) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getItemDimension()));
        }
        return first;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The column is built and measured here only to learn its natural width.
        if (viewAdapter != null) {
            buildItems();
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            int desired = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth())
                    + getPaddingLeft() + getPaddingRight();
            // AT_MOST takes the smaller of the wanted and offered widths; UNSPECIFIED takes the
            // wanted width.
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, width) : desired;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // The wanted height is one row per visible item; 60 px rows and 5 items give 300 plus
            // padding.
            int desired = Math.max(getItemDimension() * visibleItems, getSuggestedMinimumHeight())
                    + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(desired, height) : desired;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || getItemsCount() == 0) {
            return;
        }
        int itemDimension = getItemDimension();
        // The rows are rebuilt on every draw so they match the present currentItem.
        int first = buildItems();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, contentWidth, itemsLayout.getMeasuredHeight());

        // The current item's top edge rests at the middle minus half an item.
        float middle = getHeight() / 2f;
        // With height 300, rows of 60, currentItem 10, first 7 and no offset, top = 150 - 30 - 180
        // = -60, so the fourth row spans 120 to 180 around the middle. A positive scrollingOffset
        // moves the column up.
        float top = middle - itemDimension / 2f - (currentItem - first) * itemDimension - scrollingOffset;
        canvas.save();
        // The clip cuts partly visible rows at the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The two lines mark the current item's slot across the full width, padding included. They
        // are drawn after restore so they are not clipped.
        float lineTop = middle - itemDimension / 2f;
        float lineBottom = middle + itemDimension / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
    }
}
