/*
 * Binds CrmOpportunityActivity's view fields to views found by id under a source view, and clears
 * them again on unbind. The constructor fills every field at once, and each lookup is required, so
 * a missing id or a wrong view type fails during construction. unbind may run only once, and it
 * drops the target reference.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CrmOpportunityActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null marks the bindings as already cleared.
   */
  private CrmOpportunityActivity target;

  @UiThread
  public CrmOpportunityActivity_ViewBinding(CrmOpportunityActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the id is missing or the view has
    // another type.
    target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollLayout'", ScrollView.class);
    target.mEtOpportunityName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtOpportunityName'", CrmCustomEditText.class);
    target.mItemCustomer = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'mItemCustomer'", CrmCustomSelectItemView.class);
    target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", CrmCustomEditText.class);
    target.mItemTime = Utils.findRequiredViewAsType(source, R.id.item_expected_time, "field 'mItemTime'", CrmCustomSelectItemView.class);
    target.mItemLevel = Utils.findRequiredViewAsType(source, R.id.item_level, "field 'mItemLevel'", CrmCustomSelectItemView.class);
    target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'mEtDesc'", CrmCustomEditText.class);
    target.customFieldLayoutParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'customFieldLayoutParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmOpportunityActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view field is nulled so that the activity no longer references these views after
    // unbind.
    target.mScrollLayout = null;
    target.mEtOpportunityName = null;
    target.mItemCustomer = null;
    target.mEtAmount = null;
    target.mItemTime = null;
    target.mItemLevel = null;
    target.mEtDesc = null;
    target.customFieldLayoutParent = null;
  }
}
