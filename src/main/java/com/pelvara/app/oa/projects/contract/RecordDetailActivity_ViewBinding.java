/*
 * Connects RecordDetailActivity's annotated view fields to its inflated layout and clears them
 * again. ButterKnife.bind(this) in the activity builds an instance of this class with the activity
 * and its content view. The constructor looks up each id in that view and assigns the cast result
 * to the matching field. unbind nulls those fields and drops the target, so one instance can be
 * cleared only once.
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

public class RecordDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private RecordDetailActivity target;

    @UiThread
    public RecordDetailActivity_ViewBinding(RecordDetailActivity target, View source) {
        this.target = target;

        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
        target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.payment_amount, "field 'paymentAmount'", GeneralSingleItemView.class);
        target.paymentType = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentType'", GeneralSingleItemView.class);
        target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralSingleItemView.class);
        target.paymentPsn = Utils.findRequiredViewAsType(source, R.id.payment_psn, "field 'paymentPsn'", GeneralSingleItemView.class);
        target.approval_record = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approval_record'", GeneralSingleItemView.class);
        target.bottomLeft = Utils.findRequiredViewAsType(source, R.id.bottom_left, "field 'bottomLeft'", TextView.class);
        target.bottomRight = Utils.findRequiredViewAsType(source, R.id.bottom_right, "field 'bottomRight'", TextView.class);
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
        RecordDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contractNote = null;
        target.paymentFileContainer = null;
        target.container = null;
        target.scrollView = null;
        target.paymentAmount = null;
        target.paymentType = null;
        target.paymentDate = null;
        target.paymentPsn = null;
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
