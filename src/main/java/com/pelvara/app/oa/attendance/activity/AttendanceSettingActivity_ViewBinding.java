/*
 * Binds AttendanceSettingActivity's two row layouts and sends their clicks to its click method.
 * The bound views are kept so unbind can remove the listeners.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendanceSettingActivity_ViewBinding implements Unbinder {
  private AttendanceSettingActivity target;

  /**
   * Kept only so unbind can clear the click listeners the constructor set.
   */
  private View wifiView;
  private View locationView;

  @UiThread
  public AttendanceSettingActivity_ViewBinding(AttendanceSettingActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, so the view must exist and must cast
    // to RelativeLayout.
    view = Utils.findRequiredView(source, R.id.tv_wifi, "field 'mTextViewwifi' and method 'click'");
    target.mTextViewwifi = Utils.castView(view, R.id.tv_wifi, "field 'mTextViewwifi'", RelativeLayout.class);
    wifiView = view;
    // ButterKnife's debouncing listener ignores a quick second tap, so a double tap starts the
    // list screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loaction, "field 'mTextViewlocation' and method 'click'");
    target.mTextViewlocation = Utils.castView(view, R.id.tv_loaction, "field 'mTextViewlocation'", RelativeLayout.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSettingActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewwifi = null;
    target.mTextViewlocation = null;

    // Listeners are removed so the views no longer call into the unbound activity.
    wifiView.setOnClickListener(null);
    wifiView = null;
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
