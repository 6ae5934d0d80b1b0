/*
 * Connects the contract home activity's layout to its fields: the constructor looks up each view
 * in the given source and assigns it, and unbind nulls every one again. Each required lookup
 * throws, naming the field, when the view is missing from the layout or has another type. A layout
 * edit that drops or retypes one of these ids therefore fails at bind time rather than later. The
 * constructor must run on the UI thread after the layout is inflated, which is how
 * ButterKnife.bind in onCreate uses it.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractMainActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the binding as cleared.
   */
  private ContractMainActivity target;

  @UiThread
  public ContractMainActivity_ViewBinding(ContractMainActivity target, View source) {
    this.target = target;

    // The seven tiles bound here are the views onCreate later passes to setClickListener, so they
    // must exist before that call.
    target.contractListLayout = Utils.findRequiredViewAsType(source, R.id.contract_list_layout, "field 'contractListLayout'", RelativeLayout.class);
    target.contractReceivePlanLayout = Utils.findRequiredViewAsType(source, R.id.contract_receive_plan_layout, "field 'contractReceivePlanLayout'", RelativeLayout.class);
    target.contractPaymentPlanLayout = Utils.findRequiredViewAsType(source, R.id.contract_payment_plan_layout, "field 'contractPaymentPlanLayout'", RelativeLayout.class);
    target.contractRecordReceiveLayout = Utils.findRequiredViewAsType(source, R.id.contract_record_receive_layout, "field 'contractRecordReceiveLayout'", RelativeLayout.class);
    target.contractRecordPaymentLayout = Utils.findRequiredViewAsType(source, R.id.contract_record_payment_layout, "field 'contractRecordPaymentLayout'", RelativeLayout.class);
    target.contractReceiveInvoiceLayout = Utils.findRequiredViewAsType(source, R.id.contract_receive_invoice_layout, "field 'contractReceiveInvoiceLayout'", RelativeLayout.class);
    target.contractPaymentInvoiceLayout = Utils.findRequiredViewAsType(source, R.id.contract_payment_invoice_layout, "field 'contractPaymentInvoiceLayout'", RelativeLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.contractUnread = Utils.findRequiredViewAsType(source, R.id.contract_unread, "field 'contractUnread'", TextView.class);
    target.contractApplyLayout = Utils.findRequiredViewAsType(source, R.id.contract_apply_layout, "field 'contractApplyLayout'", FrameLayout.class);
    target.recordUnread = Utils.findRequiredViewAsType(source, R.id.record_unread, "field 'recordUnread'", TextView.class);
    target.recordApplyLayout = Utils.findRequiredViewAsType(source, R.id.record_apply_layout, "field 'recordApplyLayout'", FrameLayout.class);
    target.invoiceUnread = Utils.findRequiredViewAsType(source, R.id.invoice_unread, "field 'invoiceUnread'", TextView.class);
    target.invoiceApplyLayout = Utils.findRequiredViewAsType(source, R.id.invoice_apply_layout, "field 'invoiceApplyLayout'", FrameLayout.class);
    target.allApplyLayout = Utils.findRequiredViewAsType(source, R.id.all_apply_layout, "field 'allApplyLayout'", FrameLayout.class);
    // rootLayout is bound here, but the fab handler looks up R.id.root_layout again with
    // findViewById instead of using this field.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.apply_layout = Utils.findRequiredViewAsType(source, R.id.apply_layout, "field 'apply_layout'", RelativeLayout.class);
    target.custom_title = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'custom_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractMainActivity target = this.target;
    // Unbinding twice throws. The target is detached before its fields are cleared, so a repeated
    // call sees the cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views; any code that touches them
    // after unbind meets null.
    target.contractListLayout = null;
    target.contractReceivePlanLayout = null;
    target.contractPaymentPlanLayout = null;
    target.contractRecordReceiveLayout = null;
    target.contractRecordPaymentLayout = null;
    target.contractReceiveInvoiceLayout = null;
    target.contractPaymentInvoiceLayout = null;
    target.fab = null;
    target.contractUnread = null;
    target.contractApplyLayout = null;
    target.recordUnread = null;
    target.recordApplyLayout = null;
    target.invoiceUnread = null;
    target.invoiceApplyLayout = null;
    target.allApplyLayout = null;
    target.rootLayout = null;
    target.apply_layout = null;
    target.custom_title = null;
  }
}
