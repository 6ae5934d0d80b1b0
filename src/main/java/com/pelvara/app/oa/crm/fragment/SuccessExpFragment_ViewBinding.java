/*
 * Assigns SuccessExpFragment's five view fields from its layout and releases them on unbind. Each
 * lookup is required, so a missing id fails with the quoted field name. tv_selected_mode and
 * layout_empty are bound as plain View and the others as their concrete types. unbind nulls all
 * five fields and throws if called twice.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SuccessExpFragment_ViewBinding implements Unbinder {

  private SuccessExpFragment target;

  @UiThread
  public SuccessExpFragment_ViewBinding(SuccessExpFragment target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvSelectedMode = Utils.findRequiredView(source, R.id.tv_selected_mode, "field 'mTvSelectedMode'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_success_customer, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'mEmptyView'");
    target.mTvBusinessSearch = Utils.findRequiredViewAsType(source, R.id.tv_business_search, "field 'mTvBusinessSearch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessExpFragment target = this.target;
    // Guards against a second unbind after the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvSelectedMode = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mTvBusinessSearch = null;
  }
}
