/*
 * Lays out its children left to right in one row, keeping only as many as fit the available width
 * and optionally adding an ellipsis view after them. onMeasure counts the fitting children into
 * maxCount, reserving the ellipsis width first when the children overflow. onLayout places those
 * maxCount children, gives the rest empty bounds and inserts the ellipsis when some were left out.
 * The ellipsis is removed from the children on every measure and re-added only in layout, so
 * measure and layout must run as a pair for it to appear.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.design.R;

public class SingleLineLayout extends ViewGroup {
    /**
     * Gap in pixels between neighbouring children; the default 15 is raw pixels and the attribute
     * value replaces it.
     */
    private int itemMargin = 15;
    /**
     * Text size of the default ellipsis view in pixels; the fallback converts 14 sp using the
     * display metrics.
     */
    private int ellipsisViewSize = 14;
    private boolean showEllipsis = false;
    private View ellipsisView;

    public SingleLineLayout(Context context) {
        this(context, null);
    }

    public SingleLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SingleLineLayout, defStyleAttr, 0);
        // 子View之间的间隔
        itemMargin = ta.getDimensionPixelOffset(R.styleable.SingleLineLayout_sl_childSpace, itemMargin);
        // ellipsis占位大小
        ellipsisViewSize = ta.getDimensionPixelOffset(R.styleable.SingleLineLayout_sl_ellipsisViewSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ellipsisViewSize, getResources().getDisplayMetrics()));
        ta.recycle();

        // Built after the attributes are read because its text size uses ellipsisViewSize.
        ellipsisView = makeEllipseView();
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        this.requestLayout();
    }

    public void showEllipsis(boolean show) {
        showEllipsis = show;
        requestLayout();
    }

    public void setEllipsisView(@NonNull View view) {
        // The old ellipsis leaves the children if it was attached; the new one is added only in
        // onLayout, when children overflow.
        removeViewInLayout(ellipsisView);
        ellipsisView = view;
        requestLayout();
    }

    /**
     * Builds the default ellipsis, a wrap-content TextView with three dots at ellipsisViewSize;
     * setEllipsisView can replace it.
     */
    public View makeEllipseView() {
        TextView textView = new TextView(getContext());
        textView.setText("...");
        textView.setText("...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ellipsisViewSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }


    /**
     * Number of leading children that fit the width; onMeasure writes it and onLayout reads it.
     */
    int maxCount;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxCount = 0;
        int parentWidth;
        final int widthSpecModel = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecModel = MeasureSpec.getMode(heightMeasureSpec);
        // These two hold the spec sizes; the width size is the budget for every fitting check
        // below.
        final int widthMaxSpecModel = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMaxSpecModel = MeasureSpec.getSize(heightMeasureSpec);
        int parentHeight = 0;
        int remainWidth;
        int childWidth;
        // 必须要measure ellipsis，否则获取不到宽度
        measureChild(ellipsisView, widthMeasureSpec, heightMeasureSpec);
        // The ellipsis is re-added during layout only when it is needed.
        removeViewInLayout(ellipsisView);
        // Measured after the ellipsis is removed, so the loops below see only the real children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int count = this.getChildCount();
        boolean needEllipsis = false;
        if (showEllipsis) {
            int sumWidth = 0;
            for (int i = 0; i < count; i++) {
                View item = getChildAt(i);
                if (i > 0) {
                    sumWidth += itemMargin;
                }
                sumWidth += item.getMeasuredWidth();
                // Each child after the first adds one margin plus its width. With width 100, margin 15 and
                // children 40 and 50, the sum is 40 then 105, so the ellipsis is needed.
                if (sumWidth > widthMaxSpecModel) {
                    needEllipsis = true;
                    break;
                }
            }
        }
        // 需要省略号时先为其预留宽度
        parentWidth = needEllipsis ? ellipsisView.getMeasuredWidth() : 0;
        remainWidth = widthMaxSpecModel - parentWidth;

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            childWidth = child.getMeasuredWidth();
            // Height is taken before the fit test, so the first child that fails to fit still
            // counts toward the row height.
            parentHeight = Math.max(child.getMeasuredHeight(), parentHeight);
            // A child fits when its width is within what remains. With budget 100, no ellipsis,
            // margin 15 and children 40 and 50: 40 fits and leaves 45, then 50 does not, so
            // maxCount is 1. The first child that fails ends the loop, even if a later one would
            // fit.
            if (remainWidth >= childWidth) {
                maxCount++;
                parentWidth += childWidth;
                parentWidth += itemMargin;
                remainWidth = widthMaxSpecModel - parentWidth;
            } else {
                break;
            }
        }

        // Outside EXACTLY the width includes a trailing margin after the last fitting child, so
        // the example above measures 55.
        int measureWidth = widthSpecModel == MeasureSpec.EXACTLY ?
                widthMaxSpecModel : parentWidth;
        int resultHeight = heightSpecModel == MeasureSpec.EXACTLY ?
                heightMaxSpecModel : parentHeight;
        setMeasuredDimension(measureWidth, resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // Only the first maxCount children are positioned; the rest get empty bounds.
        for (int index = 0; index < maxCount; index++) {
            View item = getChildAt(index);
            // 每个View垂直居中
            int top = (getMeasuredHeight() - item.getMeasuredHeight()) / 2;
            int bottom = item.getMeasuredHeight() + top;
            int right = left + item.getMeasuredWidth();
            item.layout(left, top, right, bottom);
            left = left + itemMargin + item.getMeasuredWidth();
        }
        for (int index = maxCount; index < getChildCount(); index++) {
            getChildAt(index).layout(0, 0, 0, 0);
        }

        if (showEllipsis && maxCount < getChildCount()) {
            if (indexOfChild(ellipsisView) == -1) {
                addViewInLayout(ellipsisView, -1, ellipsisView.getLayoutParams());
            }
            // left already includes one margin after the last placed child, so the ellipsis sits
            // one itemMargin to its right.
            ellipsisView.layout(left, 0, left + ellipsisView.getMeasuredWidth(), ellipsisView.getMeasuredHeight());
        }
    }
}
