/*
 * Connects the views of AttendanceSettingsActivity to its annotated fields and later releases
 * them. The constructor looks up each required view by id in source, cast to the field's type, and
 * assigns it to the target activity. unbind clears every field and the stored target, and it may
 * be called only once.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendanceSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the same activity; set to null on the first unbind.
   */
  private AttendanceSettingsActivity target;

  @UiThread
  public AttendanceSettingsActivity_ViewBinding(AttendanceSettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType raises an error when the id is missing or the view has another type,
    // and the quoted description names the field in that error.
    target.mBeforeWorkSwitch = Utils.findRequiredViewAsType(source, R.id.start_work_remind_switch, "field 'mBeforeWorkSwitch'", SwitchCompat.class);
    target.mBeforeWorkLayout = Utils.findRequiredViewAsType(source, R.id.start_work_remind_layout, "field 'mBeforeWorkLayout'", LinearLayout.class);
    target.mBeforeWorkText = Utils.findRequiredViewAsType(source, R.id.work_remind_text, "field 'mBeforeWorkText'", TextView.class);
    target.mAfterWorkSwitch = Utils.findRequiredViewAsType(source, R.id.off_work_remind_switch, "field 'mAfterWorkSwitch'", SwitchCompat.class);
    target.mAfterWorkLayout = Utils.findRequiredViewAsType(source, R.id.off_work_remind_layout, "field 'mAfterWorkLayout'", LinearLayout.class);
    target.mAfterWorkText = Utils.findRequiredViewAsType(source, R.id.off_work_remind_text, "field 'mAfterWorkText'", TextView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSettingsActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity holding no view references after unbind.
    target.mBeforeWorkSwitch = null;
    target.mBeforeWorkLayout = null;
    target.mBeforeWorkText = null;
    target.mAfterWorkSwitch = null;
    target.mAfterWorkLayout = null;
    target.mAfterWorkText = null;
    target.mContainer = null;
  }
}
