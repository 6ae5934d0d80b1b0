/*
 * Binds the swipe layout and recycler view of FollowRecordListActivity from its layout by id, and
 * clears them again in unbind.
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

public class FollowRecordListActivity_ViewBinding implements Unbinder {
  private FollowRecordListActivity target;

  @UiThread
  public FollowRecordListActivity_ViewBinding(FollowRecordListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType takes a description string that names the field when the view is
    // missing or of another type.
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowRecordListActivity target = this.target;
    // A second unbind fails, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
  }
}
