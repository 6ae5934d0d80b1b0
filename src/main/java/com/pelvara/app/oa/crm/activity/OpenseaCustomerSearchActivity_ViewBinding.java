/*
 * Binds the search screen's four view fields from a layout root and clears them again on unbind.
 * The constructor looks each one up by id and expected type, and unbind nulls the same fields and
 * drops the target, so a second unbind throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;

public class OpenseaCustomerSearchActivity_ViewBinding implements Unbinder {
  private OpenseaCustomerSearchActivity target;

  @UiThread
  public OpenseaCustomerSearchActivity_ViewBinding(OpenseaCustomerSearchActivity target,
      View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // mHintView is held as a plain View, so it is looked up without a type cast.
    target.mHintView = Utils.findRequiredView(source, R.id.view_hint, "field 'mHintView'");
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEditText'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenseaCustomerSearchActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mHintView = null;
    target.mEditText = null;
  }
}
