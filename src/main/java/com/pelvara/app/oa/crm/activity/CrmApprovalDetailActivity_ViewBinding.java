/*
 * Connects each @BindView field of CrmApprovalDetailActivity to its view and clears those fields
 * again. The constructor looks up every id inside the given source view, checks the view's type,
 * and assigns it to the matching package-private field; unbind nulls the same fields. The activity
 * reads these fields directly, so this binding must run before they are used, which
 * ButterKnife.bind in onCreate does right after setContentView.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class CrmApprovalDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind knows which activity to clear; it is null after unbind.
   */
  private CrmApprovalDetailActivity target;

  @UiThread
  public CrmApprovalDetailActivity_ViewBinding(CrmApprovalDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or of another class, and names the field
    // in the message, so a layout change that drops or retypes one of these ids fails at bind
    // time.
    target.layoutContract = Utils.findRequiredViewAsType(source, R.id.linear_layout_approval_contract, "field 'layoutContract'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.approval_creator_avatar, "field 'avatar'", SimpleDraweeView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_approval_creator_name, "field 'tvContactName'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_create_time, "field 'tvCreateTime'", TextView.class);
    target.imgState = Utils.findRequiredViewAsType(source, R.id.img_reject_approval, "field 'imgState'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_crm_approval_status, "field 'tvState'", TextView.class);
    target.tvContractName = Utils.findRequiredViewAsType(source, R.id.tv_approval_contract_name, "field 'tvContractName'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvApprovalPerson = Utils.findRequiredViewAsType(source, R.id.tv_approval_people, "field 'tvApprovalPerson'", TextView.class);
    target.tvRefundReason = Utils.findRequiredViewAsType(source, R.id.tv_refund_reason, "field 'tvRefundReason'", TextView.class);
    target.tvApprovalSubmitTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_submit_time, "field 'tvApprovalSubmitTime'", TextView.class);
    target.tvApprovalFinishTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_finish_time, "field 'tvApprovalFinishTime'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_approval_description, "field 'tvDescription'", TextView.class);
    target.tvRejectReason = Utils.findRequiredViewAsType(source, R.id.tv_reject_approval_reason, "field 'tvRejectReason'", TextView.class);
    target.layoutDescription = Utils.findRequiredViewAsType(source, R.id.rl_approval_description, "field 'layoutDescription'", RelativeLayout.class);
    // layoutRefundReason is declared as a plain View, so it is looked up without a type cast.
    target.layoutRefundReason = Utils.findRequiredView(source, R.id.layout_refund_reason, "field 'layoutRefundReason'");
    target.btnReject = Utils.findRequiredViewAsType(source, R.id.layout_reject_approval, "field 'btnReject'", FrameLayout.class);
    target.btnPass = Utils.findRequiredViewAsType(source, R.id.layout_pass_approval, "field 'btnPass'", FrameLayout.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.layout_bottom_cancel, "field 'btnCancel'", FrameLayout.class);
    target.layoutOperation = Utils.findRequiredViewAsType(source, R.id.layout_bottom_operation, "field 'layoutOperation'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmApprovalDetailActivity target = this.target;
    // A second call to unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the guard above catches any later call.
    this.target = null;

    // Nulling releases the views; any activity code that runs after unbind sees null in each of
    // these fields.
    target.layoutContract = null;
    target.avatar = null;
    target.tvContactName = null;
    target.tvCreateTime = null;
    target.imgState = null;
    target.tvState = null;
    target.tvContractName = null;
    target.tvCustomerName = null;
    target.tvApprovalPerson = null;
    target.tvRefundReason = null;
    target.tvApprovalSubmitTime = null;
    target.tvApprovalFinishTime = null;
    target.tvDescription = null;
    target.tvRejectReason = null;
    target.layoutDescription = null;
    target.layoutRefundReason = null;
    target.btnReject = null;
    target.btnPass = null;
    target.btnCancel = null;
    target.layoutOperation = null;
  }
}
