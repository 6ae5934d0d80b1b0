/*
 * Looks up the swipe layout and recycler view by id in the given root view and stores them in the
 * list activity's fields; unbind drops those references.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class UnFollowCustomerListActivity_ViewBinding implements Unbinder {

    private UnFollowCustomerListActivity target;

    @UiThread
    public UnFollowCustomerListActivity_ViewBinding(UnFollowCustomerListActivity target, View source) {

        this.target = target;

        // Throws if either id is missing or has another view type, so layout mismatches fail when
        // binding.
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        UnFollowCustomerListActivity target = this.target;
        // Prevents a second unbind, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshView = null;
        target.mRecyclerView = null;
    }
}
