/*
 * Wires the attendance and salary buttons to navAttendance and navSalary through debouncing click
 * listeners, keeping each view so that unbind can remove its listener; unbind clears everything
 * and throws if called a second time.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmMainActivity_ViewBinding implements Unbinder {
  private HrmMainActivity target;

  private View attendanceBtnView;

  private View salaryBtnView;

  @UiThread
  public HrmMainActivity_ViewBinding(final HrmMainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, and the quoted text names the handler
    // in that error.
    view = Utils.findRequiredView(source, R.id.attendance_btn, "method 'navAttendance'");
    attendanceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navAttendance();
      }
    });
    view = Utils.findRequiredView(source, R.id.salary_btn, "method 'navSalary'");
    salaryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navSalary();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    attendanceBtnView.setOnClickListener(null);
    attendanceBtnView = null;
    salaryBtnView.setOnClickListener(null);
    salaryBtnView = null;
  }
}
