/*
 * Fills SelectContractsActivity's five bound view fields from a root view by id and nulls them
 * again on unbind. Each lookup is required and fails with a message naming the field when the view
 * is missing or has the wrong type.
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

public class SelectContractsActivity_ViewBinding implements Unbinder {
  private SelectContractsActivity target;

  @UiThread
  public SelectContractsActivity_ViewBinding(SelectContractsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_contract_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mShowSelectedContracts = Utils.findRequiredView(source, R.id.view_show_selected_contracts, "field 'mShowSelectedContracts'");
    target.mContractCount = Utils.findRequiredViewAsType(source, R.id.tv_contract_count, "field 'mContractCount'", TextView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view_contract, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContractsActivity target = this.target;
    // The target is cleared on the first call, so calling unbind a second time throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mShowSelectedContracts = null;
    target.mContractCount = null;
    target.mRefreshView = null;
    target.mEmptyView = null;
  }
}
