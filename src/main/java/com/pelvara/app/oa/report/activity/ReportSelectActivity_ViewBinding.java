/*
 * Butter Knife binding that fills the activity's four @BindView fields from its layout and clears
 * them again on unbind.
 */
package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ReportSelectActivity_ViewBinding implements Unbinder {
  private ReportSelectActivity target;

  @UiThread
  public ReportSelectActivity_ViewBinding(ReportSelectActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'mContainer'", FrameLayout.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'mTextView'", TextView.class);
    target.mSumLayout = Utils.findRequiredView(source, R.id.sum_layout, "field 'mSumLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportSelectActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mContainer = null;
    target.mTextView = null;
    target.mSumLayout = null;
  }
}
