/*
 * Binds the three views of ContractApplyListActivity from its layout into the activity's fields,
 * and clears them again on unbind. Each lookup must find a view of the stated type, otherwise
 * binding fails at once instead of leaving a null field.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractApplyListActivity_ViewBinding implements Unbinder {
  private ContractApplyListActivity target;

  @UiThread
  public ContractApplyListActivity_ViewBinding(ContractApplyListActivity target, View source) {
    this.target = target;

    // The string names the field in Butter Knife's error when the id is missing from the layout.
    target.custom_title = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'custom_title'", TextView.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractApplyListActivity target = this.target;
    // A second unbind throws IllegalStateException, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.custom_title = null;
    target.tab = null;
    target.viewPager = null;
  }
}
