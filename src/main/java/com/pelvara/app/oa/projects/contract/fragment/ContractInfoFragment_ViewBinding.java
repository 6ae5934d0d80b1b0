/*
 * Wires the views of a contract detail layout into fields of a ContractInfoFragment, then releases
 * them again. The constructor looks up each id under the given root view and stores the result on
 * the target. unbind nulls the same fields so the fragment stops holding views once its layout is
 * gone. The constructor must run before the fragment reads any of these fields, and unbind may be
 * called only once per binding.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class ContractInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here marks a binding that was
   * already released, which the check in unbind relies on.
   */
  private ContractInfoFragment target;

  @UiThread
  public ContractInfoFragment_ViewBinding(ContractInfoFragment target, View source) {
    this.target = target;

    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", TextView.class);
    target.contractNumber = Utils.findRequiredViewAsType(source, R.id.contract_number, "field 'contractNumber'", GeneralSingleItemView.class);
    target.contractType = Utils.findRequiredViewAsType(source, R.id.contract_type, "field 'contractType'", GeneralSingleItemView.class);
    target.contractMySigner = Utils.findRequiredViewAsType(source, R.id.contract_my_signer, "field 'contractMySigner'", GeneralSingleItemView.class);
    target.contractAmount = Utils.findRequiredViewAsType(source, R.id.contract_amount, "field 'contractAmount'", GeneralSingleItemView.class);
    target.contractSignDate = Utils.findRequiredViewAsType(source, R.id.contract_sign_date, "field 'contractSignDate'", GeneralSingleItemView.class);
    target.contractDueDate = Utils.findRequiredViewAsType(source, R.id.contract_due_date, "field 'contractDueDate'", GeneralSingleItemView.class);
    target.contractSupplierName = Utils.findRequiredViewAsType(source, R.id.contract_supplier_name, "field 'contractSupplierName'", GeneralSingleItemView.class);
    target.contractRelateProject = Utils.findRequiredViewAsType(source, R.id.contract_relate_project, "field 'contractRelateProject'", GeneralSingleItemView.class);
    target.contractApprovalRecord = Utils.findRequiredViewAsType(source, R.id.contract_approval_record, "field 'contractApprovalRecord'", GeneralSingleItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
    target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
    target.contractTermsLayout = Utils.findRequiredViewAsType(source, R.id.contract_terms_layout, "field 'contractTermsLayout'", LinearLayout.class);
    target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.user_layout, "field 'userLayout'", RelativeLayout.class);
    target.bottomLeft = Utils.findRequiredViewAsType(source, R.id.bottom_left, "field 'bottomLeft'", TextView.class);
    target.bottomRight = Utils.findRequiredViewAsType(source, R.id.bottom_right, "field 'bottomRight'", TextView.class);
    // retract and comment_layout_line use the untyped lookup, so they are stored as plain View and
    // any view class in the layout is accepted.
    target.retract = Utils.findRequiredView(source, R.id.retract, "field 'retract'");
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", RelativeLayout.class);
    target.comment_layout_line = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'comment_layout_line'");
    target.fileLayout = Utils.findRequiredViewAsType(source, R.id.file_layout, "field 'fileLayout'", LinearLayout.class);
    target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
    // The field name and the id differ here (contractImageView is bound from
    // contract_pic_container), so renaming either side must keep this pairing.
    target.contractImageView = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractImageView'", ContractImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractInfoFragment target = this.target;
    // Reached when unbind runs twice on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, in the same order; a field added to the constructor
    // needs a matching line here or the fragment keeps that view alive.
    target.contractName = null;
    target.contractNumber = null;
    target.contractType = null;
    target.contractMySigner = null;
    target.contractAmount = null;
    target.contractSignDate = null;
    target.contractDueDate = null;
    target.contractSupplierName = null;
    target.contractRelateProject = null;
    target.contractApprovalRecord = null;
    target.contractNote = null;
    target.contractTermsContainer = null;
    target.contractTermsLayout = null;
    target.contractFileContainer = null;
    target.photoView = null;
    target.username = null;
    target.date = null;
    target.userLayout = null;
    target.bottomLeft = null;
    target.bottomRight = null;
    target.retract = null;
    target.bottomBar = null;
    target.comment_layout_line = null;
    target.fileLayout = null;
    target.picLayout = null;
    target.contractImageView = null;
  }
}
