/*
 * Connects ReportManagerFragment's @BindView fields to views in its inflated layout and clears
 * them again. ButterKnife.bind in the fragment constructs it, and unbind undoes it.
 */
package com.pelvara.app.oa.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ReportManagerFragment_ViewBinding implements Unbinder {
    private ReportManagerFragment target;

    @UiThread
    public ReportManagerFragment_ViewBinding(ReportManagerFragment target, View source) {
        this.target = target;

        // findRequiredView* throws if an id is missing from the layout or the view has the wrong
        // type. The field description in the string names the field in that error.
        target.mTextViewDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTextViewDate'", TextView.class);
        target.mTextViewExpand = Utils.findRequiredViewAsType(source, R.id.tv_report_manager_switch, "field 'mTextViewExpand'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
        // Only the date-select area is bound as a plain View because the fragment needs nothing
        // beyond click handling on it.
        target.mLayoutDateSelect = Utils.findRequiredView(source, R.id.rl_date_select, "field 'mLayoutDateSelect'");
        target.mViewNo = Utils.findRequiredViewAsType(source, R.id.ll_no_sub_view, "field 'mViewNo'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportManagerFragment target = this.target;
        // Nulling target makes a second unbind fail here rather than clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every bound field drops the fragment's references to the old view hierarchy.
        target.mTextViewDate = null;
        target.mTextViewExpand = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshView = null;
        target.mLayoutDateSelect = null;
        target.mViewNo = null;
    }
}
