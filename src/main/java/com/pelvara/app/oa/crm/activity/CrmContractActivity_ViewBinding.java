/*
 * Connects CrmContractActivity's view fields to the views of its inflated layout and later clears
 * them again. The constructor looks up each id under source and writes the found view straight
 * into the activity's field, so those fields must stay accessible from this package and keep the
 * types used here. unbind() reverses this by nulling the same fields, and it can succeed only once
 * per instance.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CrmContractActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind(); a null here means the bindings have already
     * been cleared.
     */
    private CrmContractActivity target;

    /**
     * Must run on the main thread, after the layout that holds every id below has been inflated
     * under source.
     */
    @UiThread
    public CrmContractActivity_ViewBinding(CrmContractActivity target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws IllegalStateException when the id is missing
        // or the view has another class, and the quoted field name only appears in that message.
        // Because every lookup is required, removing any of these ids from the layout makes
        // binding fail at once instead of leaving a null field.
        target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollLayout'", ScrollView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mName'", CrmCustomEditText.class);
        target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.et_total_amount, "field 'mTotalAmount'", CrmCustomEditText.class);
        target.mDiscount = Utils.findRequiredViewAsType(source, R.id.et_discount, "field 'mDiscount'", CrmCustomEditText.class);
        target.mCustomerSignedPerson = Utils.findRequiredViewAsType(source, R.id.et_customer_signed_person, "field 'mCustomerSignedPerson'", CrmCustomEditText.class);
        target.mContractNum = Utils.findRequiredViewAsType(source, R.id.et_contract_num, "field 'mContractNum'", CrmCustomEditText.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'mDescription'", CrmCustomEditText.class);
        target.mCustomer = Utils.findRequiredViewAsType(source, R.id.et_customer, "field 'mCustomer'", CrmCustomSelectItemView.class);
        target.mOpportunity = Utils.findRequiredViewAsType(source, R.id.et_opportunity, "field 'mOpportunity'", CrmCustomSelectItemView.class);
        target.mSignedDate = Utils.findRequiredViewAsType(source, R.id.et_signed_date, "field 'mSignedDate'", CrmCustomSelectItemView.class);
        target.mSignedPerson = Utils.findRequiredViewAsType(source, R.id.et_signed_person, "field 'mSignedPerson'", CrmCustomSelectItemView.class);
        target.mPayType = Utils.findRequiredViewAsType(source, R.id.et_pay_type, "field 'mPayType'", CrmCustomSelectItemView.class);
        target.mStartDate = Utils.findRequiredViewAsType(source, R.id.et_start_date, "field 'mStartDate'", CrmCustomSelectItemView.class);
        target.mEndDate = Utils.findRequiredViewAsType(source, R.id.et_end_date, "field 'mEndDate'", CrmCustomSelectItemView.class);
        target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_contract_create_time, "field 'mCreateTime'", TextView.class);
        target.mPaidAmount = Utils.findRequiredViewAsType(source, R.id.et_paid_amount, "field 'mPaidAmount'", CrmCustomEditText.class);
        target.mUnPaidAmount = Utils.findRequiredViewAsType(source, R.id.et_un_paid_amount, "field 'mUnPaidAmount'", CrmCustomEditText.class);
        // The custom-field container uses the same id, my_define_view_parent, as the customer
        // screen's binding.
        target.customFieldLayoutParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'customFieldLayoutParent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmContractActivity target = this.target;
        // A second call fails with an exception instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer keeps
        // the activity reachable and any later call hits the check above.
        this.target = null;

        // Nulling each field lets the views be collected once the activity is done with them, and
        // any later use of a field fails with a NullPointerException.
        target.mScrollLayout = null;
        target.mName = null;
        target.mTotalAmount = null;
        target.mDiscount = null;
        target.mCustomerSignedPerson = null;
        target.mContractNum = null;
        target.mDescription = null;
        target.mCustomer = null;
        target.mOpportunity = null;
        target.mSignedDate = null;
        target.mSignedPerson = null;
        target.mPayType = null;
        target.mStartDate = null;
        target.mEndDate = null;
        target.mCreateTime = null;
        target.mPaidAmount = null;
        target.mUnPaidAmount = null;
        target.customFieldLayoutParent = null;
    }
}
