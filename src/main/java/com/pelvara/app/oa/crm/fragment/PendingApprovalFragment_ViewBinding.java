/*
 * Fills the fragment's three view fields from an inflated layout and nulls them on unbind. Every
 * lookup is required: a missing id makes the constructor fail with the quoted field name. unbind
 * may be called once; after that the binding holds no target.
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

public class PendingApprovalFragment_ViewBinding implements Unbinder {

    private PendingApprovalFragment target;

    @UiThread
    public PendingApprovalFragment_ViewBinding(PendingApprovalFragment target, View source) {
        this.target = target;

        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_pending_approval, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PendingApprovalFragment target = this.target;
        // Calling unbind again finds target cleared and throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshView = null;
        target.mRecyclerView = null;
        target.emptyView = null;
    }
}
