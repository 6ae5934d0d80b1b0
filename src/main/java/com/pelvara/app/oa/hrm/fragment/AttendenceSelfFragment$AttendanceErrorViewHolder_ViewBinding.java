/*
 * Binds the seven child views of one exception-list row to the holder's fields by resource id when
 * constructed, and clears them again in unbind. The constructor must run on the UI thread with the
 * row's inflated view as source, and unbind can succeed only once per binding.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendenceSelfFragment$AttendanceErrorViewHolder_ViewBinding implements Unbinder {
  private AttendenceSelfFragment.AttendanceErrorViewHolder target;

  @UiThread
  public AttendenceSelfFragment$AttendanceErrorViewHolder_ViewBinding(AttendenceSelfFragment.AttendanceErrorViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    // The text field process takes the process_tv id, while processLayout below takes the process
    // id, matching the holder's own annotations.
    target.process = Utils.findRequiredViewAsType(source, R.id.process_tv, "field 'process'", TextView.class);
    target.processLayout = Utils.findRequiredViewAsType(source, R.id.process, "field 'processLayout'", LinearLayout.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment.AttendanceErrorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second call on this binding throw instead of
    // running again.
    this.target = null;

    target.date = null;
    target.time = null;
    target.desc = null;
    target.content = null;
    target.process = null;
    target.processLayout = null;
    target.arrow = null;
  }
}
