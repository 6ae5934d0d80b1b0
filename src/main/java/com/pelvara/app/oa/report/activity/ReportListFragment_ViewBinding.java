/*
 * Binds the fragment's swipe layout and recycler view from the inflated root passed to
 * ButterKnife.bind, then nulls them on unbind. Each lookup throws if the view is missing or of
 * another type.
 */
package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ReportListFragment_ViewBinding implements Unbinder {
    private ReportListFragment target;

    @UiThread
    public ReportListFragment_ViewBinding(ReportListFragment target, View source) {
        this.target = target;
        target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first means a second unbind throws IllegalStateException instead of
        // nulling fields again.
        this.target = null;
        target.mSwiperRefreshView = null;
        target.mListView = null;
    }
}
