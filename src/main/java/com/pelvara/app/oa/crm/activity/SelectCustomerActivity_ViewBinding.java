/*
 * Binds SelectCustomerActivity's six view fields by id from a source view and clears them again on
 * unbind; the required-view helpers fail when a view is missing or of the wrong type.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Keeps the target only between construction and unbind, which uses it to detect a repeated call.
 */
public class SelectCustomerActivity_ViewBinding implements Unbinder {
  private SelectCustomerActivity target;

  @UiThread
  public SelectCustomerActivity_ViewBinding(SelectCustomerActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the failure message when the view is missing or has the
    // wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // These two fields are plain View, so no type cast is checked.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mLayoutSelection = Utils.findRequiredView(source, R.id.layout_selection, "field 'mLayoutSelection'");
    target.mTvMultiSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'mTvMultiSelectCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCustomerActivity target = this.target;
    // unbind works once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLayoutSelection = null;
    target.mTvMultiSelectCount = null;
  }
}
