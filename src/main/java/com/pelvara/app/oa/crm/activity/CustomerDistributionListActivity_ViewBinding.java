/*
 * Connects the two list views of CustomerDistributionListActivity to its fields by view id, and
 * clears them again on unbind. The constructor must run before the activity touches mRecyclerView
 * or mSwipeRefreshView.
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

public class CustomerDistributionListActivity_ViewBinding implements Unbinder {
  private CustomerDistributionListActivity target;

  @UiThread
  public CustomerDistributionListActivity_ViewBinding(CustomerDistributionListActivity target,
      View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDistributionListActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
  }
}
