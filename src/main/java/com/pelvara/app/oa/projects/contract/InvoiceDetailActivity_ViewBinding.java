/*
 * Binds InvoiceDetailActivity's view fields to the views of its inflated layout, and
 * ButterKnife.bind(this) in onCreate creates this object. The constructor looks up each id in the
 * given source view, casting to the field's type where one is declared. unbind later sets every
 * field to null and drops the target, so the activity no longer holds the views.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class InvoiceDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null state marks the bindings as cleared.
     */
    private InvoiceDetailActivity target;

    @UiThread
    public InvoiceDetailActivity_ViewBinding(InvoiceDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing from the layout or its view has
        // another class, so a layout change that drops one of these ids fails here and not later
        // with a null field.
        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
        target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.invoiceAmount = Utils.findRequiredViewAsType(source, R.id.invoice_amount, "field 'invoiceAmount'", GeneralSingleItemView.class);
        target.invoiceType = Utils.findRequiredViewAsType(source, R.id.invoice_type, "field 'invoiceType'", GeneralSingleItemView.class);
        target.invoiceDate = Utils.findRequiredViewAsType(source, R.id.invoice_date, "field 'invoiceDate'", GeneralSingleItemView.class);
        target.approval_record = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approval_record'", GeneralSingleItemView.class);
        target.bottomLeft = Utils.findRequiredViewAsType(source, R.id.bottom_left, "field 'bottomLeft'", TextView.class);
        target.bottomRight = Utils.findRequiredViewAsType(source, R.id.bottom_right, "field 'bottomRight'", TextView.class);
        // retract and comment_layout_line are declared as plain View in the activity, so they use
        // findRequiredView with no cast.
        target.retract = Utils.findRequiredView(source, R.id.retract, "field 'retract'");
        target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", RelativeLayout.class);
        target.comment_layout_line = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'comment_layout_line'");
        target.paymentFileLayout = Utils.findRequiredViewAsType(source, R.id.payment_file_layout, "field 'paymentFileLayout'", LinearLayout.class);
        target.recordPicContainer = Utils.findRequiredViewAsType(source, R.id.record_pic_container, "field 'recordPicContainer'", ContractImageView.class);
        target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
        target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.tv_content11 = Utils.findRequiredViewAsType(source, R.id.tv_content11, "field 'tv_content11'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.contractLayout = Utils.findRequiredViewAsType(source, R.id.contract_layout, "field 'contractLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvoiceDetailActivity target = this.target;
        // A second unbind call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here in the same order, so a field added
        // to one list needs adding to the other.
        target.contractNote = null;
        target.paymentFileContainer = null;
        target.container = null;
        target.scrollView = null;
        target.invoiceAmount = null;
        target.invoiceType = null;
        target.invoiceDate = null;
        target.approval_record = null;
        target.bottomLeft = null;
        target.bottomRight = null;
        target.retract = null;
        target.bottomBar = null;
        target.comment_layout_line = null;
        target.paymentFileLayout = null;
        target.recordPicContainer = null;
        target.picLayout = null;
        target.photoView = null;
        target.username = null;
        target.date = null;
        target.tv_content11 = null;
        target.tvType = null;
        target.contractLayout = null;
    }
}
