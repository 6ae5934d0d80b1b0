/*
 * Connects the list view and the empty view of a ProjectMembersActivity to its fields by id, and
 * nulls both on unbind. Both views are required, so the activity layout must already be set when
 * this runs. A second unbind throws because target is already cleared.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class ProjectMembersActivity_ViewBinding implements Unbinder {
  private ProjectMembersActivity target;

  @UiThread
  public ProjectMembersActivity_ViewBinding(ProjectMembersActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMembersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.emptyView = null;
  }
}
