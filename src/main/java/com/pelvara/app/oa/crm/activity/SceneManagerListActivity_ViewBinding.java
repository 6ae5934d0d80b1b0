/*
 * Connects SceneManagerListActivity's swipe layout, recycler view and empty view to their ids in
 * the given root view when constructed, and nulls all three in unbind. Each lookup is required, so
 * a missing id or a view of the wrong type fails in the constructor instead of leaving a null
 * field for later code to trip over.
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

public class SceneManagerListActivity_ViewBinding implements Unbinder {
  private SceneManagerListActivity target;

  @UiThread
  public SceneManagerListActivity_ViewBinding(SceneManagerListActivity target, View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // Looked up as a plain View, since the activity uses only its child views.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneManagerListActivity target = this.target;
    // A repeated unbind throws, because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
