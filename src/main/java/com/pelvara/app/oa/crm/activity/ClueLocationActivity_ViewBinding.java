/*
 * Connects ClueLocationActivity's annotated view fields to views in its layout by id, and later
 * clears them. Every lookup is required, so a missing id throws at binding time, and typed lookups
 * cast to the field's widget class. unbind works only once: it nulls the target and each field,
 * and a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ClueLocationActivity_ViewBinding implements Unbinder {
  private ClueLocationActivity target;

  @UiThread
  public ClueLocationActivity_ViewBinding(ClueLocationActivity target, View source) {
    this.target = target;

    // The ProgressBar, ImageView and TextView fields use the typed lookup, while layoutNavigation
    // stays a plain View.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_map_gaode, "field 'mProgressBar'", ProgressBar.class);
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'btnLocation'", ImageView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'tvLocation'", TextView.class);
    target.layoutNavigation = Utils.findRequiredView(source, R.id.layout_navigation, "field 'layoutNavigation'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClueLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.btnLocation = null;
    target.tvCompanyName = null;
    target.tvLocation = null;
    target.layoutNavigation = null;
  }
}
