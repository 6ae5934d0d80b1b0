/*
 * Connects the five row views of a member list item to the fields of a
 * ProjectMembersActivity.ViewHolder, and releases them again. The constructor looks up each view
 * by id inside the inflated row. unbind clears the same fields and may run only once for each
 * binding.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ProjectMembersActivity$ViewHolder_ViewBinding implements Unbinder {
  private ProjectMembersActivity.ViewHolder target;

  @UiThread
  public ProjectMembersActivity$ViewHolder_ViewBinding(ProjectMembersActivity.ViewHolder target, View source) {
    this.target = target;

    // Each lookup needs the view to exist in source with the given type. The quoted field name is
    // used in the error when it does not.
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.mHeadIcon, "field 'mHeadIcon'", SimpleDraweeView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", TextView.class);
    target.mJobTitle = Utils.findRequiredViewAsType(source, R.id.mJobTitle, "field 'mJobTitle'", TextView.class);
    target.mManager = Utils.findRequiredViewAsType(source, R.id.mManager, "field 'mManager'", ImageView.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMembersActivity.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadIcon = null;
    target.mUserName = null;
    target.mJobTitle = null;
    target.mManager = null;
    target.mRightArrow = null;
  }
}
