/*
 * ButterKnife binding for ProjectMemberRoleActivity. The constructor assigns the seven annotated
 * views and attaches debounced click listeners to the member and admin rows, which call the
 * activity's two click handlers. unbind clears the view fields and detaches both listeners.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectMemberRoleActivity_ViewBinding implements Unbinder {
  private ProjectMemberRoleActivity target;

  /**
   * These two row views are kept so unbind can detach their listeners.
   */
  private View memberRightsView;
  private View adminRightsView;

  @UiThread
  public ProjectMemberRoleActivity_ViewBinding(ProjectMemberRoleActivity target, View source) {
    this.target = target;

    View view;
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.mInfoText, "field 'mInfoText'", TextView.class);
    target.mText1 = Utils.findRequiredViewAsType(source, R.id.mText1, "field 'mText1'", TextView.class);
    target.mText2 = Utils.findRequiredViewAsType(source, R.id.mText2, "field 'mText2'", TextView.class);
    target.mCheck1 = Utils.findRequiredViewAsType(source, R.id.mCheck1, "field 'mCheck1'", ImageView.class);
    target.mText3 = Utils.findRequiredViewAsType(source, R.id.mText3, "field 'mText3'", TextView.class);
    target.mText4 = Utils.findRequiredViewAsType(source, R.id.mText4, "field 'mText4'", TextView.class);
    target.mCheck2 = Utils.findRequiredViewAsType(source, R.id.mCheck2, "field 'mCheck2'", ImageView.class);
    // The description names the handler method in the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.mMemberRights, "method 'OnClickMemberRights'");
    memberRightsView = view;
    // DebouncingOnClickListener ignores a click that arrives before a previous click has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickMemberRights();
      }
    });
    view = Utils.findRequiredView(source, R.id.mAdminRights, "method 'OnClickAdminRights'");
    adminRightsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickAdminRights();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMemberRoleActivity target = this.target;
    // A second unbind fails here, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoText = null;
    target.mText1 = null;
    target.mText2 = null;
    target.mCheck1 = null;
    target.mText3 = null;
    target.mText4 = null;
    target.mCheck2 = null;

    // Detaching the listeners drops the views' references to handlers that hold the activity.
    memberRightsView.setOnClickListener(null);
    memberRightsView = null;
    adminRightsView.setOnClickListener(null);
    adminRightsView = null;
  }
}
