/*
 * Connects a ScheduleAlertTimeActivity.ViewHolder to its row view. The constructor finds the
 * label, the checkbox and the divider by id, and fails at once if any is missing. unbind clears
 * those three fields and drops the target, and a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleAlertTimeActivity$ViewHolder_ViewBinding implements Unbinder {
  private ScheduleAlertTimeActivity.ViewHolder target;

  @UiThread
  public ScheduleAlertTimeActivity$ViewHolder_ViewBinding(ScheduleAlertTimeActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.content, "field 'textView'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.select_day_btn, "field 'checkBox'", CheckBox.class);
    // The divider is kept as a plain View, since only its visibility is changed.
    target.line = Utils.findRequiredView(source, R.id.dividerLine, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAlertTimeActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.checkBox = null;
    target.line = null;
  }
}
