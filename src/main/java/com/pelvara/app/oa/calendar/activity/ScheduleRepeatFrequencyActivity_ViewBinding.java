package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the RecyclerView field of ScheduleRepeatFrequencyActivity from the inflated content view.
 */
public class ScheduleRepeatFrequencyActivity_ViewBinding implements Unbinder {
  private ScheduleRepeatFrequencyActivity target;

  @UiThread
  public ScheduleRepeatFrequencyActivity_ViewBinding(ScheduleRepeatFrequencyActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRepeatFrequencyActivity target = this.target;
    // Guards against unbinding twice; target is cleared first so later calls hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
