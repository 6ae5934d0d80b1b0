/*
 * Connects InvoiceCreateActivity's @BindView fields to their views in the Butter Knife way. The
 * constructor looks up each required id in the source view, casts the view to the field's type and
 * assigns it straight into the activity's package-visible fields, which is why those fields are
 * not private. unbind drops the target and sets every bound field back to null, so the activity
 * keeps no views after teardown. The field list here must match the @BindView declarations in the
 * activity.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class InvoiceCreateActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is the marker that makes a second unbind fail.
     */
    private InvoiceCreateActivity target;

    @UiThread
    public InvoiceCreateActivity_ViewBinding(InvoiceCreateActivity target, View source) {
        this.target = target;

        target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", GeneralItemView.class);
        target.invoiceAmount = Utils.findRequiredViewAsType(source, R.id.invoice_amount, "field 'invoiceAmount'", GeneralItemView.class);
        target.invoiceType = Utils.findRequiredViewAsType(source, R.id.invoice_type, "field 'invoiceType'", GeneralItemView.class);
        target.invoiceDate = Utils.findRequiredViewAsType(source, R.id.invoice_date, "field 'invoiceDate'", GeneralItemView.class);
        target.invoiceNote = Utils.findRequiredViewAsType(source, R.id.invoice_note, "field 'invoiceNote'", EditText.class);
        target.invoiceFileContainer = Utils.findRequiredViewAsType(source, R.id.invoice_file_container, "field 'invoiceFileContainer'", LinearLayout.class);
        target.invoiceFile = Utils.findRequiredViewAsType(source, R.id.invoice_file, "field 'invoiceFile'", LinearLayout.class);
        target.invoicePicContainer = Utils.findRequiredViewAsType(source, R.id.invoice_pic_container, "field 'invoicePicContainer'", ContractImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.contAmount = Utils.findRequiredViewAsType(source, R.id.contAmount, "field 'contAmount'", TextView.class);
        target.receicedAmount = Utils.findRequiredViewAsType(source, R.id.receicedAmount, "field 'receicedAmount'", TextView.class);
        // This binds R.id.invoiceAmount, the plain text total, which is a different id from
        // R.id.invoice_amount bound to the editable invoiceAmount item.
        target.invoiceAmountTxt = Utils.findRequiredViewAsType(source, R.id.invoiceAmount, "field 'invoiceAmountTxt'", TextView.class);
        target.receivedInvoice = Utils.findRequiredViewAsType(source, R.id.receivedInvoice, "field 'receivedInvoice'", TextView.class);
        target.contractDetail = Utils.findRequiredViewAsType(source, R.id.contract_detail, "field 'contractDetail'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvoiceCreateActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contractName = null;
        target.invoiceAmount = null;
        target.invoiceType = null;
        target.invoiceDate = null;
        target.invoiceNote = null;
        target.invoiceFileContainer = null;
        target.invoiceFile = null;
        target.invoicePicContainer = null;
        target.scrollView = null;
        target.contAmount = null;
        target.receicedAmount = null;
        target.invoiceAmountTxt = null;
        target.receivedInvoice = null;
        target.contractDetail = null;
    }
}
