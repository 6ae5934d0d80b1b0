/*
 * Connects ProjectTeamItemView's two annotated fields to the views with matching ids, and clears
 * them again on unbind.
 */
package com.pelvara.app.oa.projects.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectTeamItemView_ViewBinding implements Unbinder {
  private ProjectTeamItemView target;

  @UiThread
  public ProjectTeamItemView_ViewBinding(ProjectTeamItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type.
    target.mTeamNameView = Utils.findRequiredViewAsType(source, R.id.mTeamNameView, "field 'mTeamNameView'", TextView.class);
    target.rightArrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'rightArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectTeamItemView target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTeamNameView = null;
    target.rightArrow = null;
  }
}
