/*
 * Fills the four @BindView fields of CustomerApprovalListActivity by looking up their ids in the
 * given source view, and unbind sets them back to null.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class CustomerApprovalListActivity_ViewBinding implements Unbinder {
  private CustomerApprovalListActivity target;

  @UiThread
  public CustomerApprovalListActivity_ViewBinding(CustomerApprovalListActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different class; the field-name string goes into that error message.
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mFloatBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatBtn'", FloatingActionButton.class);
    // emptyView is looked up as a plain View with no type check, as the activity only calls
    // findViewById and setVisibility on it.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerApprovalListActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mFloatBtn = null;
    target.emptyView = null;
  }
}
