/*
 * Lays out child views as a grid of square cells, mColumnWidth pixels on a side, filling rows of
 * mColumnNum cells from left to right. onMeasure settles the cell size, derived from the available
 * width when mColumnMode is false, and measures every child to exactly that square. It also caches
 * the child count that onLayout later walks. The measured height comes from the number of visible
 * children rounded up to whole rows. onLayout places only visible children, wrapping to a new row
 * after every mColumnNum cells. Attributes come from XML or the setters, and they are read only
 * during measure and layout, so a change shows after the next layout pass.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.lib.design.R;

public class CustomGridLayout extends ViewGroup {
    private int mColumnNum = 4;                            //列数
    private int mColumnWidth = 120;                        //列宽
    private int mColumnSpace = 15;                        //水平间距
    private int mLineSpace = 15;                                //垂直间距
    private boolean mColumnMode = true;                //表格自适应模式，列数不变
    private int mChildCount = 0;                        //子视图个数
    private int mLineNum;


    public CustomGridLayout(Context context) {
        super(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to the same value as its field initializer when it is absent,
        // and dimension attributes are converted to pixels; recycle hands the TypedArray back once
        // the values are copied into fields.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout);
        mColumnNum = a.getInteger(R.styleable.ImageGridLayout_column_num, 4);
        mColumnWidth = a.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 120);
        mColumnSpace = a.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mLineSpace = a.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mColumnMode = a.getBoolean(R.styleable.ImageGridLayout_column_mode, true);
        a.recycle();
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getColumnNum() {
        return mColumnNum;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public boolean isColumnMode() {
        return mColumnMode;
    }

    public int getLineNum() {
        return mLineNum;
    }

    public void setColumnNum(int mColumnNum) {
        this.mColumnNum = mColumnNum;
    }

    public void setColumnWidth(int mColumnWidth) {
        this.mColumnWidth = mColumnWidth;
    }

    public void setColumnSpace(int mColumnSpace) {
        this.mColumnSpace = mColumnSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.mLineSpace = lineSpace;
    }

    public void setColumnMode(boolean mColumnMode) {
        this.mColumnMode = mColumnMode;
    }

    public void setLineNum(int mLineNum) {
        this.mLineNum = mLineNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The width is shared among the columns after subtracting the gaps, for example 500 px, 4
        // columns and 20 px spacing give (500 - 60) / 4 = 110; integer division drops any
        // remainder.
        if (!mColumnMode)
            mColumnWidth = (measureWidth - (mColumnNum - 1) * mColumnSpace) / mColumnNum;

        // Children are forced to exact squares of the cell size whatever their own layout params
        // ask for.
        int childMeasureWidth = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        int childMeasureHeight = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        // Cached so that onLayout iterates over the same children that were measured here.
        mChildCount = getChildCount();
        measureChildren(childMeasureWidth, childMeasureHeight);

        setMeasuredDimension(getRealWidth(measureWidth), getRealHeight());
    }

    /**
     * Rows are visible children divided by mColumnNum, rounded up, and are kept in mLineNum for
     * getLineNum; for example 5 visible children in 4 columns give 2 rows and a height of 2 *
     * width + 1 * spacing.
     */
    private int getRealHeight() {
        int count = getVisableChildCount();
        if (count % mColumnNum == 0)
            mLineNum = count / mColumnNum;
        else
            mLineNum = count / mColumnNum + 1;
        // With no visible children mLineNum is 0, and the height is 0.
        if (mLineNum == 0)
            return 0;
        return mColumnWidth * mLineNum + mLineSpace * (mLineNum - 1);
    }

    private int getVisableChildCount() {
        int result = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE)
                result++;
        }
        return result;
    }

    /**
     * In column mode the width is fixed by the grid itself, for example 4 * 120 + 3 * 15 = 525;
     * otherwise the full size offered by the parent is taken.
     */
    private int getRealWidth(int measureWidth) {
        return mColumnMode ? mColumnWidth * mColumnNum + mColumnSpace * (mColumnNum - 1) : measureWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // These hold the top-left corner of the next cell, relative to this view with no padding
        // applied; cellIndex counts only placed children, so hidden ones leave no empty cell.
        int childTotalWidth = 0;
        int childTotalHeight = 0;
        int cellIndex = 0;

        // Only visible cached children get a cell, matching the visible-only row count used for
        // the height.
        for (int i = 0; i < mChildCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != VISIBLE)
                continue;

            // Every mColumnNum-th placed cell after the first starts a row: x returns to 0 and y
            // moves down by one cell plus mLineSpace.
            if (cellIndex % mColumnNum == 0 && cellIndex != 0) {
                childTotalWidth = 0;
                childTotalHeight += mColumnWidth + mLineSpace;
            }

            childView.layout(childTotalWidth, childTotalHeight, childTotalWidth + mColumnWidth, childTotalHeight + mColumnWidth);
            childTotalWidth += mColumnWidth + mColumnSpace;
            cellIndex++;
        }

    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Plain ViewGroup params, copying only width and height, since measurement ignores them
        // anyway.
        return new ViewGroup.LayoutParams(lp);
    }

}
