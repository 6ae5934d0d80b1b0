/*
 * Binds the check box and name views of a CategorySelectViewHolder from its item view and clears
 * them again on unbind.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalCategoryListActivity$CategorySelectViewHolder_ViewBinding implements Unbinder {
  private ApprovalCategoryListActivity.CategorySelectViewHolder target;

  @UiThread
  public ApprovalCategoryListActivity$CategorySelectViewHolder_ViewBinding(ApprovalCategoryListActivity.CategorySelectViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalCategoryListActivity.CategorySelectViewHolder target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.name = null;
  }
}
