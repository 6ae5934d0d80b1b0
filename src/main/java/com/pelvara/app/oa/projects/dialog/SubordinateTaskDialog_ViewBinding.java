/*
 * Binds the views in SubordinateTaskDialog's layout to its package-private fields and clears them
 * again. The constructor looks up each id in source and casts the view, failing with the quoted
 * field name when a view is missing or has the wrong type. unbind nulls every field and may be
 * called only once.
 */
package com.pelvara.app.oa.projects.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.MyGridView;

public class SubordinateTaskDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second call throw.
   */
  private SubordinateTaskDialog target;

  /**
   * source must hold all ten ids, since every lookup here is required.
   */
  @UiThread
  public SubordinateTaskDialog_ViewBinding(SubordinateTaskDialog target, View source) {
    this.target = target;

    target.taskName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'taskName'", EditText.class);
    target.mUsersGrid = Utils.findRequiredViewAsType(source, R.id.users_grid, "field 'mUsersGrid'", MyGridView.class);
    target.create_start_time = Utils.findRequiredViewAsType(source, R.id.create_start_time, "field 'create_start_time'", TextView.class);
    target.create_end_time = Utils.findRequiredViewAsType(source, R.id.create_end_time, "field 'create_end_time'", TextView.class);
    target.end_start_time = Utils.findRequiredViewAsType(source, R.id.end_start_time, "field 'end_start_time'", TextView.class);
    target.end_end_time = Utils.findRequiredViewAsType(source, R.id.end_end_time, "field 'end_end_time'", TextView.class);
    target.radio_create = Utils.findRequiredViewAsType(source, R.id.radio_create, "field 'radio_create'", RadioButton.class);
    target.radio_leader = Utils.findRequiredViewAsType(source, R.id.radio_leader, "field 'radio_leader'", RadioButton.class);
    target.btn_reset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'btn_reset'", Button.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubordinateTaskDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so any later use of them in the dialog throws
    // NullPointerException.
    target.taskName = null;
    target.mUsersGrid = null;
    target.create_start_time = null;
    target.create_end_time = null;
    target.end_start_time = null;
    target.end_end_time = null;
    target.radio_create = null;
    target.radio_leader = null;
    target.btn_reset = null;
    target.btn_ok = null;
  }
}
