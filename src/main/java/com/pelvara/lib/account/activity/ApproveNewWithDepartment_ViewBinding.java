/*
 * Binds ApproveNewWithDepartment's layout to the activity. The constructor looks up the department
 * name TextView and the three clickable views, keeps the clickable ones, and forwards their clicks
 * to the activity's handler methods. unbind reverses this by clearing the activity field and each
 * listener, and it may run only once.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

public class ApproveNewWithDepartment_ViewBinding implements Unbinder {
  private ApproveNewWithDepartment target;

  private View departmentView;

  private View acceptChooseView;

  private View abroveChooseView;

  @UiThread
  public ApproveNewWithDepartment_ViewBinding(final ApproveNewWithDepartment target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error ButterKnife raises when the id is absent
    // from source.
    target.textview_approvenew_deptname = Utils.findRequiredViewAsType(source, R.id.textview_approvenew_deptname, "field 'textview_approvenew_deptname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.relativelayout_approvenew_department, "method 'relativelayout_approvenew_department_onClick'");
    departmentView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativelayout_approvenew_department_onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_approvenew_acceptchoose, "method 'textview_approvenew_acceptchoose_onClick'");
    acceptChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.textview_approvenew_acceptchoose_onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_approvenew_abrovechoose, "method 'textview_approvenew_abrovechoose_onClick'");
    abroveChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.textview_approvenew_abrovechoose_onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApproveNewWithDepartment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textview_approvenew_deptname = null;

    // The views are kept in fields only so their listeners can be removed here, which stops them
    // holding the activity.
    departmentView.setOnClickListener(null);
    departmentView = null;
    acceptChooseView.setOnClickListener(null);
    acceptChooseView = null;
    abroveChooseView.setOnClickListener(null);
    abroveChooseView = null;
  }
}
