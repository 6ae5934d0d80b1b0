/*
 * Connects the activity's annotated view fields and its progress-area click method to views found
 * in a given root view, and later clears those references. The constructor looks up each id, casts
 * it to the field's type and assigns it; unbind reverses this. The instance remembers the target
 * and the clickable layout so unbind can detach them.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.CircleStepProgress;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class OpportunityDetailActivity_ViewBinding implements Unbinder {
    private OpportunityDetailActivity target;
    /**
     * Kept only so unbind can remove the click listener it installed.
     */
    private View progressLayout;

    @UiThread
    public OpportunityDetailActivity_ViewBinding(final OpportunityDetailActivity target, View source) {
        this.target = target;

        // Each lookup names the field in its message, so a missing or wrongly typed view fails at
        // bind time, identifying which field it was.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mActionBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mActionBtn'", FloatingActionButton.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.custom_swipe_refresh_view, "field 'mRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mExpectTime1 = Utils.findRequiredViewAsType(source, R.id.tv_expect_time, "field 'mExpectTime1'", TextView.class);
        target.mAmount1 = Utils.findRequiredViewAsType(source, R.id.tv_expect_amount, "field 'mAmount1'", TextView.class);
        target.mLevel1 = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_level, "field 'mLevel1'", TextView.class);
        target.mCustomerName1 = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'mCustomerName1'", TextView.class);
        target.tv_progress = Utils.findRequiredViewAsType(source, R.id.opportunity_progress, "field 'tv_progress'", TextView.class);
        target.tv_progress_info = Utils.findRequiredViewAsType(source, R.id.opportunity_progress_info, "field 'tv_progress_info'", TextView.class);
        target.csp_progress = Utils.findRequiredViewAsType(source, R.id.csp_progress, "field 'csp_progress'", CircleStepProgress.class);
        target.progressStatus = Utils.findRequiredViewAsType(source, R.id.progressStatus, "field 'progressStatus'", ImageView.class);
        // The progress layout has no field; it is looked up only to route its clicks to
        // progressClick through ButterKnife's debouncing listener.
        View view = Utils.findRequiredView(source, R.id.layout_progress, "method 'progressClick'");
        progressLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.progressClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OpportunityDetailActivity target = this.target;
        // A second unbind throws rather than nulling fields of an already released target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is cleared before the fields, so any later unbind call hits the
        // check above.
        this.target = null;

        target.mTitle = null;
        target.mActionBtn = null;
        target.mEmptyView = null;
        target.mRefreshView = null;
        target.mRecyclerView = null;
        target.mExpectTime1 = null;
        target.mAmount1 = null;
        target.mLevel1 = null;
        target.mCustomerName1 = null;
        target.tv_progress = null;
        target.tv_progress_info = null;
        target.csp_progress = null;
        target.progressStatus = null;

        // Removing the listener drops the inner class's reference to the activity held by the
        // layout.
        progressLayout.setOnClickListener(null);
        progressLayout = null;
    }
}
