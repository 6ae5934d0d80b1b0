/*
 * Wires an OASplashActivity to its layout. The constructor looks up the root layout, the pager and
 * the page indicator by id and stores them in the activity's fields. It then attaches click
 * listeners that call login() and register(). unbind() reverses this by clearing those fields and
 * removing both listeners, and it can succeed only once per binding.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;

public class OASplashActivity_ViewBinding implements Unbinder {
  private OASplashActivity target;

  /**
   * Kept so that unbind() can remove the listener from the same view it was attached to.
   */
  private View loginBtnView;

  private View registerBtnView;

  @UiThread
  public OASplashActivity_ViewBinding(final OASplashActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the member in that error.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", MyViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.viewflowindic, "field 'indicator'", CirclePagerIndicator.class);
    view = Utils.findRequiredView(source, R.id.loginBtn, "method 'login'");
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerBtn, "method 'register'");
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OASplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.viewPager = null;
    target.indicator = null;

    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
