/*
 * Binds the activity's listView to the RecyclerView with id list and nulls it on unbind; the
 * lookup throws if the view is missing or is not a RecyclerView.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalCategoryListActivity_ViewBinding implements Unbinder {
  private ApprovalCategoryListActivity target;

  @UiThread
  public ApprovalCategoryListActivity_ViewBinding(ApprovalCategoryListActivity target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalCategoryListActivity target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
