/*
 * Binds the activity's list and empty-view fields from the content view and clears them on unbind.
 * The list must be a PinnedHeaderListView, or the lookup throws.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

public class TaskSelectProjectActivity_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity target;

  @UiThread
  public TaskSelectProjectActivity_ViewBinding(TaskSelectProjectActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", PinnedHeaderListView.class);
    // The empty view is taken as a plain View with no class check.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity target = this.target;
    // Throws if unbind runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEmptyView = null;
  }
}
