/*
 * Binds the swipe layout, list and empty view of PlatformCustomerFallActivity by id from source
 * into its fields, and unbind sets those fields back to null. A lookup fails with the quoted field
 * name when a required view is missing.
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

public class PlatformCustomerFallActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks bindings that were already released.
   */
  private PlatformCustomerFallActivity target;

  @UiThread
  public PlatformCustomerFallActivity_ViewBinding(PlatformCustomerFallActivity target,
      View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformCustomerFallActivity target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
