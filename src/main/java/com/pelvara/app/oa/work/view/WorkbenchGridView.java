/*
 * Vertical layout that shows one child per section of a WorkbenchDataAdapter, or a single empty
 * ImageView at index 0 when there are none. setAdapter registers this view as the adapter's
 * listener and fills the children. onDataChanged refills them, and onSectionRemoved rebinds one
 * child. onPause saves the workbench through WorkbenchHelper when drag edits marked the adapter
 * dirty. A touch down outside a section resets that section's grid.
 */
package com.pelvara.app.oa.work.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.lib.sdk.log.Logger;

public class WorkbenchGridView extends LinearLayout implements WorkbenchDataAdapter.WorkbenchDataListener {
    private WorkbenchDataAdapter mDataAdapter;

    public WorkbenchGridView(Context context) {
        this(context, null);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The divider is drawn only between children, and LayoutTransition animates sections being
     * added or removed.
     */
    private void init() {
        setOrientation(VERTICAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.gap_horizontal_10dp));
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        setLayoutTransition(new LayoutTransition());
    }

    /**
     * addListener skips duplicates, so calling this again with the same adapter does not double
     * the callbacks.
     */
    public void setAdapter(WorkbenchDataAdapter adapter) {
        if (adapter != null) {
            mDataAdapter = adapter;
            mDataAdapter.addListener(this);

            inflateChildView();
        }
    }

    /**
     * First puts the empty view at index 0 or removes it. Then it either rebinds the existing
     * children in place, when their count equals the section count, or clears and rebuilds them
     * all.
     */
    private void inflateChildView() {
        if (mDataAdapter == null) {
            return;
        }

        if (mDataAdapter.getCount() == 0) {
            ImageView emptyView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.workbench_empty_layout, this, false);
            // The empty view is recognized only as an ImageView at index 0.
            if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
                Logger.i("workbench", "EmptyView already attached");
            } else {
                addView(emptyView);
            }
        } else { // data is not empty, make sure that EmptyView isn't there
            if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
                removeViewAt(0);
            }
        }

        if (mDataAdapter.getCount() > 0) {
            // Fast path: each existing child is passed as convertView and rebound to the section
            // at the same index.
            if (mDataAdapter.getCount() == getChildCount()) {
                for (int i = 0; i < mDataAdapter.getCount(); i++) {
                    // populate data
                    mDataAdapter.getView(i, getChildAt(i), this);
                }
                return;
            }

            removeAllViews();

            if (mDataAdapter == null || mDataAdapter.getCount() <= 0) {
                return;
            }

            // i advances only when getView left the section count unchanged. If getView dropped an
            // empty section, the next one shifts into index i and is fetched again: for [A, B
            // empty, C], i=0 adds A, i=1 drops B (count 3→2), i=1 again gives C.
            for (int i = 0; i < mDataAdapter.getCount(); ) {
                int count = mDataAdapter.getCount();
                View childView = mDataAdapter.getView(i, null, this);
                addView(childView);
                if (mDataAdapter.getCount() == count) {
                    i++;
                }
            }
        } else { // data is empty, drop a leftover section view at the top
            // Leftover section views are dropped from the top until the empty view is reached.
            while (getChildCount() > 0 && !(getChildAt(0) instanceof ImageView)) {
                removeViewAt(0);
            }
        }
    }

    @Override
    public void onDataChanged() {
        inflateChildView();
    }

    @Override
    public void onSectionRemoved(int index) {
        // Rebinding through getView lets it hide and drop the section if its last item is gone.
        // The zero-count guard avoids indexing an empty key list.
        if (mDataAdapter.getCount() > 0) {
            mDataAdapter.getView(index, getChildAt(index), this);
        }
    }

    public void onPause() {
        // save sections' order
        if (mDataAdapter.isDirty()) {
            WorkbenchHelper.saveWorkbench(mDataAdapter.buildWorkbench());
            mDataAdapter.setDirty(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, every child whose screen bounds do not strictly contain the raw
        // point has its grid reset; edge points count as outside. The event is then dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                if (ev.getRawX() > location[0] && ev.getRawY() > location[1]
                        && ev.getRawX() < (location[0] + child.getWidth()) && ev.getRawY() < (location[1] + child.getHeight())) {
                    Logger.i("workbench", "click inside child  " + i);
                } else {
                    Logger.i("workbench", "click outside child " + i);
                    DragGridView grid = (DragGridView) child.findViewById(R.id.grid_section);
                    // the empty view has no grid
                    if (grid != null) {
                        grid.reset();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
