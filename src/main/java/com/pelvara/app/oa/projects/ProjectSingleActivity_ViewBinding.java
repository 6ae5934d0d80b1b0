/*
 * Binds ProjectSingleActivity's list, description text and empty view from a root view, and clears
 * them on unbind.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class ProjectSingleActivity_ViewBinding implements Unbinder {
  private ProjectSingleActivity target;

  @UiThread
  public ProjectSingleActivity_ViewBinding(ProjectSingleActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; otherwise it fails with an error
    // naming the field.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectSingleActivity target = this.target;
    // Unbinding twice throws, since target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.tvDesc = null;
    target.emptyView = null;
  }
}
