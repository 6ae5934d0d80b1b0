/*
 * Assigns the fragment's three view fields from an inflated layout and clears them again on
 * unbind. The constructor looks up each view by id in source and fails with the quoted field name
 * if one is missing. unbind nulls the fields and may run only once per binding.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class FinishApprovalFragment_ViewBinding implements Unbinder {

    private FinishApprovalFragment target;

    @UiThread
    public FinishApprovalFragment_ViewBinding(FinishApprovalFragment target, View source) {
        this.target = target;

        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_finish_approval, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FinishApprovalFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshView = null;
        target.mRecyclerView = null;
        target.emptyView = null;
    }
}
