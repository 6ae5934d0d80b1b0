/*
 * Binds AgoraMainActivity's views for ButterKnife: the constructor looks up the tab layout and
 * pager into the activity's fields and routes the floating button's clicks to create(View), and
 * unbind undoes all of it.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraMainActivity_ViewBinding implements Unbinder {
  private AgoraMainActivity target;

  private View viewFabMenu;

  @UiThread
  public AgoraMainActivity_ViewBinding(final AgoraMainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the layout lacks the id or
    // the view has another type.
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.fab_menu, "method 'create'");
    viewFabMenu = view;
    // The debouncing listener drops clicks that arrive in quick succession before calling create.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraMainActivity target = this.target;
    // Because target is cleared first, a second unbind call fails here instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab = null;
    target.viewPager = null;

    viewFabMenu.setOnClickListener(null);
    viewFabMenu = null;
  }
}
