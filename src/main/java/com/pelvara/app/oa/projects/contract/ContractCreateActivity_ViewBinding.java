/*
 * Binds the activity's view fields: the constructor finds each required view by id inside source
 * and assigns it, typed, to the matching field of the target, and unbind clears those fields
 * again. The target is kept between the two calls so that unbind knows what to clear and can
 * refuse a second call.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class ContractCreateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private ContractCreateActivity target;

  @UiThread
  public ContractCreateActivity_ViewBinding(ContractCreateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type, and the quoted field name appears in that error.
    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", GeneralItemView.class);
    target.contractNumber = Utils.findRequiredViewAsType(source, R.id.contract_number, "field 'contractNumber'", GeneralItemView.class);
    target.customName = Utils.findRequiredViewAsType(source, R.id.custom_name, "field 'customName'", GeneralItemView.class);
    target.signingDate = Utils.findRequiredViewAsType(source, R.id.signing_date, "field 'signingDate'", GeneralItemView.class);
    target.endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'endDate'", GeneralItemView.class);
    target.contractTotalAmount = Utils.findRequiredViewAsType(source, R.id.contract_total_amount, "field 'contractTotalAmount'", GeneralItemView.class);
    target.belongToProject = Utils.findRequiredViewAsType(source, R.id.belong_to_project, "field 'belongToProject'", GeneralItemView.class);
    target.mySigner = Utils.findRequiredViewAsType(source, R.id.my_signer, "field 'mySigner'", GeneralItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
    target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
    target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
    target.contractTerms = Utils.findRequiredViewAsType(source, R.id.contract_terms, "field 'contractTerms'", LinearLayout.class);
    target.terms_diget_completed = Utils.findRequiredViewAsType(source, R.id.terms_diget_completed, "field 'terms_diget_completed'", TextView.class);
    target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
    target.contractImageView = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractImageView'", ContractImageView.class);
    // scrollView is the last of sixteen fields; each @BindView field in the activity has a line
    // here with the same id.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // A second call finds target null and throws IllegalStateException.
    ContractCreateActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so any later unbind fails the check above.
    this.target = null;

    // Nulling every field stops the activity from holding the views after unbinding; any later use
    // of them meets null.
    target.contractName = null;
    target.contractNumber = null;
    target.customName = null;
    target.signingDate = null;
    target.endDate = null;
    target.contractTotalAmount = null;
    target.belongToProject = null;
    target.mySigner = null;
    target.contractNote = null;
    target.contractTermsContainer = null;
    target.contractFileContainer = null;
    target.contractTerms = null;
    target.terms_diget_completed = null;
    target.contractFile = null;
    target.contractImageView = null;
    target.scrollView = null;
  }
}
