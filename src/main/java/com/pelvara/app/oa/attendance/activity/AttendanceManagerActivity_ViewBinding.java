/*
 * Links the layout's four views to AttendanceManagerActivity's fields when bound and sets them to
 * null on unbind.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class AttendanceManagerActivity_ViewBinding implements Unbinder {
  private AttendanceManagerActivity target;

  @UiThread
  public AttendanceManagerActivity_ViewBinding(AttendanceManagerActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'mEmptyView'", EmptyView.class);
    target.mWifiConnectView = Utils.findRequiredView(source, R.id.tv_connect_wifi, "field 'mWifiConnectView'");
    target.mViewWifiBreake = Utils.findRequiredView(source, R.id.tv_break_wifi, "field 'mViewWifiBreake'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceManagerActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mWifiConnectView = null;
    target.mViewWifiBreake = null;
  }
}
