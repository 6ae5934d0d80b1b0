/*
 * Looks up the date, time and time_content text views of one normal-attendance row in the source
 * view and stores them on the holder; a missing id or a wrong view type fails during construction.
 * unbind drops the target, clears the three fields, and throws IllegalStateException if called a
 * second time.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendenceSelfFragment$AttendanceNormalViewHolder_ViewBinding implements Unbinder {
  private AttendenceSelfFragment.AttendanceNormalViewHolder target;

  @UiThread
  public AttendenceSelfFragment$AttendanceNormalViewHolder_ViewBinding(
      AttendenceSelfFragment.AttendanceNormalViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.time_content = Utils.findRequiredViewAsType(source, R.id.time_content, "field 'time_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment.AttendanceNormalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so only the first unbind gets past the check above.
    this.target = null;

    target.date = null;
    target.time = null;
    target.time_content = null;
  }
}
