/*
 * Fills SelectPermissionActivity's @BindView fields from a source view and clears them again on
 * unbind. The constructor looks up each required view by id, casting the three checkboxes to
 * CheckBox. unbind nulls every field and the stored target, so a second unbind throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SelectPermissionActivity_ViewBinding implements Unbinder {
  private SelectPermissionActivity target;

  @UiThread
  public SelectPermissionActivity_ViewBinding(SelectPermissionActivity target, View source) {
    this.target = target;

    // The string names the field in the error raised when the id is missing from the source view.
    target.mBtnNo = Utils.findRequiredView(source, R.id.view_permission_no, "field 'mBtnNo'");
    target.mBtnAccess = Utils.findRequiredView(source, R.id.view_permission_access, "field 'mBtnAccess'");
    target.mBtnEdit = Utils.findRequiredView(source, R.id.view_permission_edit, "field 'mBtnEdit'");
    target.mDivider1 = Utils.findRequiredView(source, R.id.view_divider1, "field 'mDivider1'");
    target.mDivider2 = Utils.findRequiredView(source, R.id.view_divider2, "field 'mDivider2'");
    target.mCbNo = Utils.findRequiredViewAsType(source, R.id.cbNo, "field 'mCbNo'", CheckBox.class);
    target.mCbAccess = Utils.findRequiredViewAsType(source, R.id.cbAccess, "field 'mCbAccess'", CheckBox.class);
    target.mCbEdit = Utils.findRequiredViewAsType(source, R.id.cbEdit, "field 'mCbEdit'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPermissionActivity target = this.target;
    // The target is dropped on the first unbind, which makes any further call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNo = null;
    target.mBtnAccess = null;
    target.mBtnEdit = null;
    target.mDivider1 = null;
    target.mDivider2 = null;
    target.mCbNo = null;
    target.mCbAccess = null;
    target.mCbEdit = null;
  }
}
