/*
 * Connects SubTaskListActivity's five @BindView fields to views found in the source view, throwing
 * when a required view is absent, and on unbind clears them and drops the target. Call unbind only
 * once: a second call throws IllegalStateException because target is already null.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class SubTaskListActivity_ViewBinding implements Unbinder {
  private SubTaskListActivity target;

  @UiThread
  public SubTaskListActivity_ViewBinding(SubTaskListActivity target, View source) {
    this.target = target;

    // Each lookup also checks the view against the declared class, so an id bound to a different
    // widget type fails here rather than at first use.
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubTaskListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDesc = null;
    target.mTvProgress = null;
    target.recyclerView = null;
    target.mProgressBar = null;
    target.emptyView = null;
  }
}
