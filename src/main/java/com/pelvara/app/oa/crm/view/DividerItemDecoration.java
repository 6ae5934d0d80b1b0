/*
 * Reserves itemWidth pixels after each item in getItemOffsets and fills that gap in onDraw: below
 * each item for VERTICAL, to its right otherwise. Both methods read the same orientation and
 * thickness, so the line always fits the gap. Any orientation value other than 1 is drawn as
 * horizontal.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of one colour after every item of a list, vertical (1) or horizontal (0). The line
 * is itemWidth pixels thick (1 by default); the margins shorten it at its ends.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * setItemWidth clamps this to at least 1, so zero or negative values give a 1 pixel line.
     */
    private int itemWidth = 1;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.LTGRAY);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = Math.max(1, itemWidth);
    }

    /**
     * Margins are in pixels. Left and right shorten the lines of a vertical list; top and bottom
     * shorten those of a horizontal one.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn just for the items currently laid
        // out.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line begins below the child's bottom plus its own layout margin, which
                // places it in the gap reserved by getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                // With a parent 1080 pixels wide, no padding and margins of 32, the line runs from
                // x 32 to x 1048.
                c.drawRect(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + itemWidth, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop() + marginTop,
                        left + itemWidth, parent.getHeight() - parent.getPaddingBottom() - marginBottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Every item gets the gap, including the last one.
            outRect.set(0, 0, 0, itemWidth);
        } else {
            outRect.set(0, 0, itemWidth, 0);
        }
    }
}
