/*
 * Shows the adapter's pictures, capped at maxSize, as square ImageView cells. refresh rebuilds the
 * children whenever the adapter or the cap changes; onMeasure picks columns, rows and cell size
 * and saves them, and onLayout places cells from those saved values, so it relies on a measure
 * pass first. Pictures load through one static NineGridImageLoader shared by every grid, and cells
 * stay empty when none is set. A tap goes to the grid's own listener if there is one, otherwise to
 * the adapter.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to maxSize pictures in rows: three to a row, four as two rows of two, or a fixed number of
 * columns once set. The cells are square; a grid without pictures is hidden.
 */
public class NineGridView extends ViewGroup {

    private static final int AUTO_COLUMNS = 3;

    /**
     * Static, so one setImageLoader call serves every NineGridView.
     */
    private static NineGridImageLoader imageLoader;

    private int maxSize = 9;
    private int gridSpacing;
    /** 0 lays out three to a row (two for exactly four pictures). */
    private int columnCount;
    private int cellSize;
    private int columns;
    private int rows;

    private NineGridViewAdapter adapter;
    private List<ImageInfo> imageInfo = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private OnImageItemClickListener onImageItemClickListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridSpacing = dp(3);
    }

    public static void setImageLoader(NineGridImageLoader loader) {
        imageLoader = loader;
    }

    public static NineGridImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        refresh();
    }

    /**
     * The gap between cells, in dp.
     */
    public void setGridSpacing(int spacing) {
        gridSpacing = dp(spacing);
        requestLayout();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    /**
     * A listener here takes taps instead of the adapter's onImageItemClick.
     */
    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        onImageItemClickListener = listener;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        // The adapter's own list is kept, not a copy. The adapter must be non-null: a null one
        // throws on this line.
        imageInfo = adapter.getImageInfo();
        refresh();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        // Cells are created only when more are needed and are then kept by index, so a view, and
        // its click listener bound to that index, is reused across adapters.
        int count = Math.min(imageInfo.size(), maxSize);
        while (imageViews.size() < count) {
            imageViews.add(createImageView(imageViews.size()));
        }
        // All cached views are detached and the first count are put back in order, so extra cached
        // cells simply stay out of the grid.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = imageViews.get(i);
            addView(imageView, generateDefaultLayoutParams());
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), imageView, imageInfo.get(i).getThumbnailUrl());
            }
        }
        // An empty list, or maxSize 0, hides the whole grid.
        setVisibility(count == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    private ImageView createImageView(final int index) {
        ImageView imageView = adapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageItemClickListener != null) {
                    // The listener and imageInfo are read at tap time, so the list passed is
                    // whatever the latest adapter holds.
                    onImageItemClickListener.onImageItemClick(getContext(), NineGridView.this, index, imageInfo);
                } else if (adapter != null) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, imageInfo);
                }
            }
        });
        return imageView;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int contentWidth = width - getPaddingLeft() - getPaddingRight();
            if (columnCount > 0) {
                columns = columnCount;
            } else {
                // Four pictures get two columns so that they form a square; any other count gets
                // up to three.
                columns = count == 4 ? 2 : Math.min(count, AUTO_COLUMNS);
            }
            int widthColumns = columnCount > 0 ? columnCount : AUTO_COLUMNS;
            // Cell size always divides the width by three (or by columnCount), even with fewer
            // columns, so a single picture takes a third of the width. Example: content width 306
            // px and spacing 3 px give (306 - 6) / 3 = 100.
            cellSize = Math.max(0, (contentWidth - gridSpacing * (widthColumns - 1)) / widthColumns);
            // Ceiling division: five pictures in three columns need two rows, so the height is
            // 2*100 + 1*3 plus padding.
            rows = (count + columns - 1) / columns;
            height = rows * cellSize + (rows - 1) * gridSpacing + getPaddingTop() + getPaddingBottom();
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        // The width is taken from the spec size, whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major order: with two columns, picture 3 sits in row 1, column 1.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cellSize + gridSpacing);
            int top = getPaddingTop() + row * (cellSize + gridSpacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    private int dp(int value) {
        // Adds 0.5 before truncating, so the pixel count rounds to the nearest whole number.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo);
    }
}
