/*
 * Binds the six annotated view fields of SelectContactActivity and clears them again. The
 * constructor looks up each id in the source view and assigns the typed result straight to the
 * activity's field, so it must run before initView reads them. The required lookups throw when an
 * id is missing or has the wrong type. unbind nulls the same fields and drops the target.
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

public class SelectContactActivity_ViewBinding implements Unbinder {
  private SelectContactActivity target;

  @UiThread
  public SelectContactActivity_ViewBinding(SelectContactActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTvTitle'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mLayoutSelection = Utils.findRequiredView(source, R.id.layout_selection, "field 'mLayoutSelection'");
    target.mTvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'mTvSelectCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContactActivity target = this.target;
    // The target reference doubles as a bound flag, so a second unbind call throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLayoutSelection = null;
    target.mTvSelectCount = null;
  }
}
