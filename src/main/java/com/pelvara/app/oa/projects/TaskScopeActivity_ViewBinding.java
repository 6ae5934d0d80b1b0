/*
 * Attaches the activity's list view by finding the listview id in the given root view and stores
 * it on the field. unbind clears that field and may be called only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskScopeActivity_ViewBinding implements Unbinder {
  private TaskScopeActivity target;

  @UiThread
  public TaskScopeActivity_ViewBinding(TaskScopeActivity target, View source) {
    this.target = target;

    // Throws if the layout has no ListView with this id.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskScopeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
  }
}
