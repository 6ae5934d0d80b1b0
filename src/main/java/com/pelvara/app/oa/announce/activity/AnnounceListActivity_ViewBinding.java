/*
 * Fills the list activity's four view fields from the inflated layout and clears them again on
 * unbind. Every lookup is required, so a missing or wrongly typed view fails at bind time, and the
 * quoted field name appears in the error.
 */
package com.pelvara.app.oa.announce.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class AnnounceListActivity_ViewBinding implements Unbinder {
  private AnnounceListActivity target;

  @UiThread
  public AnnounceListActivity_ViewBinding(AnnounceListActivity target, View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mFab = Utils.findRequiredView(source, R.id.fab, "field 'mFab'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnounceListActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to its views once it has been unbound.
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mFab = null;
  }
}
