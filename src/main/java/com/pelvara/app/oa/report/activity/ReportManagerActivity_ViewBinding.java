/*
 * Connects ReportManagerActivity's view fields to the views in its layout. The constructor looks
 * up four required views by id and stores them, and unbind later clears them so the activity no
 * longer holds the views.
 */
package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ReportManagerActivity_ViewBinding implements Unbinder {
  private ReportManagerActivity target;

  @UiThread
  public ReportManagerActivity_ViewBinding(ReportManagerActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the id is missing or the view has
    // another type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mFrameContainer'", FrameLayout.class);
    target.mBtnDropDown = Utils.findRequiredView(source, R.id.drop_down_btn, "field 'mBtnDropDown'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportManagerActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mFrameContainer = null;
    target.mBtnDropDown = null;
  }
}
