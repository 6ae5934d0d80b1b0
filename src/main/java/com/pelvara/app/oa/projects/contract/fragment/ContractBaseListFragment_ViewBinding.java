/*
 * Connects ContractBaseListFragment to its layout the ButterKnife way. The constructor finds the
 * recycler view, swipe layout and empty view in the source view and assigns them to the fragment,
 * failing if any id is missing or has another type. unbind nulls those fields and works only once.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ContractBaseListFragment_ViewBinding implements Unbinder {
    private ContractBaseListFragment target;

    @UiThread
    public ContractBaseListFragment_ViewBinding(ContractBaseListFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", CustomSwipeRefreshView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractBaseListFragment target = this.target;
        // target is cleared before the fields are nulled, so a second unbind finds it null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeLayout = null;
        target.emptyView = null;
    }
}
