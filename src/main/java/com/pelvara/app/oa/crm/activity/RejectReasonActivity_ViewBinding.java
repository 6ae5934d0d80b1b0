/*
 * Connects RejectReasonActivity's reason EditText to its id in the given root view when
 * constructed, and nulls that field in unbind so the activity no longer holds the view.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class RejectReasonActivity_ViewBinding implements Unbinder {
  private RejectReasonActivity target;

  @UiThread
  public RejectReasonActivity_ViewBinding(RejectReasonActivity target, View source) {
    this.target = target;

    target.etRejectReason = Utils.findRequiredViewAsType(source, R.id.tv_reject_reason, "field 'etRejectReason'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RejectReasonActivity target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etRejectReason = null;
  }
}
