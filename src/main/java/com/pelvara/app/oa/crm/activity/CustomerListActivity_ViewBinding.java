/*
 * Looks up ten views of CustomerListActivity by id in the given source view and stores them in its
 * fields, then sets those same fields to null on unbind. Each lookup is required, so a layout
 * lacking any of these ids fails in the constructor rather than leaving a field null; the typed
 * lookups also check the view's class. The target reference doubles as the bound flag: unbind
 * clears it first, so any later call throws.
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

public class CustomerListActivity_ViewBinding implements Unbinder {
  private CustomerListActivity target;

  @UiThread
  public CustomerListActivity_ViewBinding(CustomerListActivity target, View source) {
    this.target = target;

    target.mBtnNearbyCustomer = Utils.findRequiredViewAsType(source, R.id.btn_nearby_customer, "field 'mBtnNearbyCustomer'", TextView.class);
    target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'mBtnFilter'", TextView.class);
    target.mBtnSort = Utils.findRequiredViewAsType(source, R.id.btn_sort, "field 'mBtnSort'", TextView.class);
    // divider, mCoverLayout, mEmptyView and anchorForCustomer are bound as plain View, with no
    // type check.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'title'", TextView.class);
    target.anchorForCustomer = Utils.findRequiredView(source, R.id.anchor_for_customer, "field 'anchorForCustomer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fields in the same order they were bound, so the activity no longer holds these
    // views after unbind.
    target.mBtnNearbyCustomer = null;
    target.mBtnFilter = null;
    target.mBtnSort = null;
    target.divider = null;
    target.mCoverLayout = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.title = null;
    target.anchorForCustomer = null;
  }
}
