/*
 * Binds the site screen's views to its fields and routes their clicks to its handlers, and unbind
 * undoes both. The constructor looks up each required view by id, stores it on the activity and
 * attaches a debounced listener. tv_location, tv_site and iv_site_next all call onClickLocation,
 * rl_distance calls onClickDistance, and tv_add_site calls addLocation. The clickable views are
 * also kept in this object so unbind can detach their listeners.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;

public class AttendanceSiteCreateOrEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so a null value marks the bindings as already released.
   */
  private AttendanceSiteCreateOrEditActivity target;

  /**
   * Each clickable view is kept here only so unbind can remove its listener.
   */
  private View locationView;

  private View distanceView;

  private View siteView;

  private View addSiteView;

  private View siteNextView;

  @UiThread
  public AttendanceSiteCreateOrEditActivity_ViewBinding(final AttendanceSiteCreateOrEditActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the field and method in the
    // message.
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'mLocationView' and method 'onClickLocation'");
    target.mLocationView = Utils.castView(view, R.id.tv_location, "field 'mLocationView'", RelativeLayout.class);
    locationView = view;
    // The debounced listener drops a further click that arrives before the first one has been
    // reset on the main thread, which limits double launches and double submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_distance, "field 'mDistanceView' and method 'onClickDistance'");
    target.mDistanceView = Utils.castView(view, R.id.rl_distance, "field 'mDistanceView'", RelativeLayout.class);
    distanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDistance();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_site, "field 'mLocationText' and method 'onClickLocation'");
    target.mLocationText = Utils.castView(view, R.id.tv_site, "field 'mLocationText'", LocationTextView.class);
    siteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
    // tv_distance is bound only as a field; taps on the distance row are handled through
    // rl_distance.
    target.mTextViewDistence = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTextViewDistence'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_add_site, "field 'mTextView' and method 'addLocation'");
    target.mTextView = Utils.castView(view, R.id.tv_add_site, "field 'mTextView'", TextView.class);
    addSiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addLocation();
      }
    });
    // iv_site_next has no field on the activity, only a listener.
    view = Utils.findRequiredView(source, R.id.iv_site_next, "method 'onClickLocation'");
    siteNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSiteCreateOrEditActivity target = this.target;
    // A second unbind call fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationView = null;
    target.mDistanceView = null;
    target.mLocationText = null;
    target.mTextViewDistence = null;
    target.mTextView = null;

    // Removing the listeners stops the views from keeping references to the activity.
    locationView.setOnClickListener(null);
    locationView = null;
    distanceView.setOnClickListener(null);
    distanceView = null;
    siteView.setOnClickListener(null);
    siteView = null;
    addSiteView.setOnClickListener(null);
    addSiteView = null;
    siteNextView.setOnClickListener(null);
    siteNextView = null;
  }
}
