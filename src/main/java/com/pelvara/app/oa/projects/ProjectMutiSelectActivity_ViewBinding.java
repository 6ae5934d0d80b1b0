/*
 * Connects the list, the bottom bar, the select-all checkbox and the OK button of a
 * ProjectMutiSelectActivity to its fields by id, and nulls them on unbind. The bottom_bar view
 * goes into the field named cardView. Each view is required, so a missing id or a different view
 * type makes the constructor fail.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectMutiSelectActivity_ViewBinding implements Unbinder {
  private ProjectMutiSelectActivity target;

  @UiThread
  public ProjectMutiSelectActivity_ViewBinding(ProjectMutiSelectActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'cardView'", FrameLayout.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.ok_btn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'ok_btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMutiSelectActivity target = this.target;
    // unbind may run only once. The null check on target turns a repeated call into an
    // IllegalStateException before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.cardView = null;
    target.mCheckBox = null;
    target.ok_btn = null;
  }
}
