/*
 * Reserves a gap after each list item and paints the theme's listDivider drawable into it.
 * getItemOffsets and onDraw share size() and the four insets, so the gap each item gets is the
 * divider's thickness plus the insets on its axis, and the line is drawn inside that gap. If the
 * theme has no listDivider drawable, nothing is drawn and the gap shrinks to the insets alone.
 */
package com.pelvara.app.oa.core.views.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the items of a list, vertical (1) or horizontal (0),
 * leaving the insets free around each line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable divider;
    private final int orientation;
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the theme's android:listDivider attribute; the TypedArray is recycled as soon as
        // the drawable has been taken out.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    /**
     * Values are raw pixels. The pair along the list axis widens the gap, and the cross-axis pair
     * shortens the drawn line; for vertical lists insetBottom only adds space below the line.
     */
    public void setInsets(int left, int top, int right, int bottom) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        insetBottom = bottom;
    }

    private int size() {
        if (divider == null) {
            return 0;
        }
        // Thickness along the list axis. A drawable with no intrinsic size, which reports -1 or 0,
        // still gets 1 pixel, so a plain ColorDrawable draws a 1 px line.
        int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Every attached child is visited, including the last one, so each visible item gets a
        // line after it.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts insetTop below the child's bottom margin. For example, a child
                // ending at 200 with margin 8 and insetTop 4 gets a line from 212 to 212 + size().
                int top = child.getBottom() + params.bottomMargin + insetTop;
                divider.setBounds(parent.getPaddingLeft() + insetLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - insetRight, top + size());
            } else {
                int left = child.getRight() + params.rightMargin + insetLeft;
                divider.setBounds(left, parent.getPaddingTop() + insetTop,
                        left + size(), parent.getHeight() - parent.getPaddingBottom() - insetBottom);
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one too, gets the gap on its bottom (or right) edge only. With a 2
        // px divider and top and bottom insets of 4, the vertical gap is 10 px.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size() + insetTop + insetBottom);
        } else {
            outRect.set(0, 0, size() + insetLeft + insetRight, 0);
        }
    }
}
