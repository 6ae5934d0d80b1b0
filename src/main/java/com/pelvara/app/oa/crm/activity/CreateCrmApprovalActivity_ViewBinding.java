/*
 * Binds the five form views of CreateCrmApprovalActivity by id and clears them again; the
 * activity's ButterKnife.bind call creates this binding.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CreateCrmApprovalActivity_ViewBinding implements Unbinder {
	private CreateCrmApprovalActivity target;

	@UiThread
	public CreateCrmApprovalActivity_ViewBinding(CreateCrmApprovalActivity target, View source) {
		this.target = target;
		target.mViewSelectCustomer = Utils.findRequiredViewAsType(source, R.id.layout_select_customer, "field 'mViewSelectCustomer'", CrmCustomSelectItemView.class);
		target.mViewSelectContract = Utils.findRequiredViewAsType(source, R.id.layout_select_contract, "field 'mViewSelectContract'", CrmCustomSelectItemView.class);
		target.mViewLeader = Utils.findRequiredViewAsType(source, R.id.layout_leader, "field 'mViewLeader'", CrmCustomSelectItemView.class);
		target.mViewContractAmount = Utils.findRequiredViewAsType(source, R.id.layout_contract_amount, "field 'mViewContractAmount'", CrmCustomEditText.class);
		target.mViewDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'mViewDescription'", CrmCustomEditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CreateCrmApprovalActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mViewSelectCustomer = null;
		target.mViewSelectContract = null;
		target.mViewLeader = null;
		target.mViewContractAmount = null;
		target.mViewDescription = null;
	}
}
