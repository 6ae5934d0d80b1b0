/*
 * Binds the contract list screen's tab bar and floating action button into the activity's fields
 * when constructed, and clears them again in unbind. Each lookup throws, naming the field, if the
 * view is missing or has another type.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;

public class ContractListActivity_ViewBinding implements Unbinder {
  private ContractListActivity target;

  @UiThread
  public ContractListActivity_ViewBinding(ContractListActivity target, View source) {
    this.target = target;

    target.mContractTabOptionView = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mContractTabOptionView'", ContractTabOptionView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    ContractListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContractTabOptionView = null;
    target.fab = null;
  }
}
