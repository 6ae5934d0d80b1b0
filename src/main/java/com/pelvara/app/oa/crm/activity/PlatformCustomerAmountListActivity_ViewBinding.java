/*
 * Binds the views of PlatformCustomerAmountListActivity: the constructor finds each view by id in
 * source and writes it into the matching activity field, and unbind sets those fields back to
 * null. A lookup fails with the quoted field name when a required view is missing or has the wrong
 * type.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class PlatformCustomerAmountListActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private PlatformCustomerAmountListActivity target;

  @UiThread
  public PlatformCustomerAmountListActivity_ViewBinding(PlatformCustomerAmountListActivity target,
      View source) {
    this.target = target;

    target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // empty_view is bound as a plain View with no type check, matching the field's declared type.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformCustomerAmountListActivity target = this.target;
    // unbind may run only once; a second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvScope = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
