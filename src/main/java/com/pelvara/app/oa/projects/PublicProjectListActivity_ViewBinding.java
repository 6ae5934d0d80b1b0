/*
 * Wires PublicProjectListActivity's three @BindView fields to views inside the given source view,
 * failing when a required id is absent, and clears those fields again on unbind.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;

public class PublicProjectListActivity_ViewBinding implements Unbinder {
  private PublicProjectListActivity target;

  @UiThread
  public PublicProjectListActivity_ViewBinding(PublicProjectListActivity target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.refershLayout = Utils.findRequiredViewAsType(source, R.id.refersh_Layout, "field 'refershLayout'", MaterialRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicProjectListActivity target = this.target;
    // A second unbind throws, because the target reference is dropped before its fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.mEmptyView = null;
    target.refershLayout = null;
  }
}
