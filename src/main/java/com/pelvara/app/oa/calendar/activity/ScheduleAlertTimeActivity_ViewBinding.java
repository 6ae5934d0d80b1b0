/*
 * Connects ScheduleAlertTimeActivity to its layout by finding its RecyclerView by id, and fails at
 * once if it is missing. unbind clears that field and drops the target, and a second call throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleAlertTimeActivity_ViewBinding implements Unbinder {
  private ScheduleAlertTimeActivity target;

  @UiThread
  public ScheduleAlertTimeActivity_ViewBinding(ScheduleAlertTimeActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAlertTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes any later unbind throw.
    this.target = null;

    target.recyclerView = null;
  }
}
