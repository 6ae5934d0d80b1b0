/*
 * Connects ApprovalFunctionDetailActivity to its layout: the constructor finds the required
 * content TextView and stores it in the activity's mContentView, and unbind clears that field and
 * the stored target, throwing if called a second time.
 */
package com.pelvara.app.oa.approval.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalFunctionDetailActivity_ViewBinding implements Unbinder {
  private ApprovalFunctionDetailActivity target;

  @UiThread
  public ApprovalFunctionDetailActivity_ViewBinding(ApprovalFunctionDetailActivity target,
      View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a TextView.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalFunctionDetailActivity target = this.target;
    // target is set to null on the first unbind, so a repeated call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
