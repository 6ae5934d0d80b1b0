/*
 * Binds the status activity's RecyclerView for ButterKnife: the constructor finds R.id.list in the
 * content view and assigns it to the activity's recyclerView field, and unbind nulls that field
 * after clearing the target.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalStatusListActivity_ViewBinding implements Unbinder {
    private ApprovalStatusListActivity target;

    @UiThread
    public ApprovalStatusListActivity_ViewBinding(ApprovalStatusListActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApprovalStatusListActivity target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
