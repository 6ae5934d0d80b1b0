/*
 * Wires the activity's @BindView fields to views found in a source view, and releases them on
 * unbind. Each of the thirteen fields is looked up by id and checked against its declared type.
 * unbind nulls every field and marks the binding cleared so it can run only once.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class RecordCreateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, which marks the binding as cleared.
   */
  private RecordCreateActivity target;

  @UiThread
  public RecordCreateActivity_ViewBinding(RecordCreateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, naming
    // the field in the message. A layout missing any of these rows therefore fails at bind time.
    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", GeneralItemView.class);
    target.contractTerms = Utils.findRequiredViewAsType(source, R.id.contract_terms, "field 'contractTerms'", GeneralItemView.class);
    target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.payment_amount, "field 'paymentAmount'", GeneralItemView.class);
    target.paymentType = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentType'", GeneralItemView.class);
    target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralItemView.class);
    target.paymenter = Utils.findRequiredViewAsType(source, R.id.paymenter, "field 'paymenter'", GeneralItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
    target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
    target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
    target.paymentPicContainer = Utils.findRequiredViewAsType(source, R.id.payment_pic_container, "field 'paymentPicContainer'", ContractImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.contractTermsDetail = Utils.findRequiredViewAsType(source, R.id.contract_terms_detail, "field 'contractTermsDetail'", ContractTermsDetailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordCreateActivity target = this.target;
    // A second unbind call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contractName = null;
    target.contractTerms = null;
    target.paymentAmount = null;
    target.paymentType = null;
    target.paymentDate = null;
    target.paymenter = null;
    target.contractNote = null;
    target.paymentFileContainer = null;
    target.contractFile = null;
    target.paymentPicContainer = null;
    target.container = null;
    target.scrollView = null;
    target.contractTermsDetail = null;
  }
}
