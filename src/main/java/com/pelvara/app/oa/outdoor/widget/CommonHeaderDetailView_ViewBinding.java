/*
 * Connects CommonHeaderDetailView to its inflated layout: the constructor looks up each required
 * view by id, casts it and assigns the matching field. It also attaches click listeners that
 * forward to clickMoreTV, clickHideTV and clickLikedIV. The three clickable views are kept in
 * fields so that unbind can remove their listeners after nulling the target's view fields. unbind
 * may run only once per binding.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;

public class CommonHeaderDetailView_ViewBinding implements Unbinder {
    private CommonHeaderDetailView target;

    /**
     * Kept only so that unbind can detach the click listeners set in the constructor.
     */
    private View moreBtnView;
    private View hideBtnView;
    private View likeBtnView;

    @UiThread
    public CommonHeaderDetailView_ViewBinding(final CommonHeaderDetailView target, View source) {
        this.target = target;

        View view;
        target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_title, "field 'mTitleTV'", TextView.class);
        target.mCreateNameTV = Utils.findRequiredViewAsType(source, R.id.textview_create_name, "field 'mCreateNameTV'", TextView.class);
        target.mReportNameTV = Utils.findRequiredViewAsType(source, R.id.textview_accepter, "field 'mReportNameTV'", TextView.class);
        target.mCreateNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_creater, "field 'mCreateNameHideTV'", TextView.class);
        target.mReportNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_accepter, "field 'mReportNameHideTV'", TextView.class);
        target.mCopyNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_scoper, "field 'mCopyNameHideTV'", TextView.class);
        target.mCreateTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_more_createtime, "field 'mCreateTimeTV'", TextView.class);
        // A clickable view is found once, cast for its field, remembered, then given a listener.
        // Several lookups reuse the local view variable.
        view = Utils.findRequiredView(source, R.id.textview_more_btn, "field 'mMoreTV' and method 'clickMoreTV'");
        target.mMoreTV = Utils.castView(view, R.id.textview_more_btn, "field 'mMoreTV'", TextView.class);
        moreBtnView = view;
        // The debouncing listener ignores a click that follows another too closely, so rapid taps
        // call clickMoreTV once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMoreTV();
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_hide_btn, "field 'mHideTV' and method 'clickHideTV'");
        target.mHideTV = Utils.castView(view, R.id.textview_hide_btn, "field 'mHideTV'", TextView.class);
        hideBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHideTV();
            }
        });
        target.mContentTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_content, "field 'mContentTV'", TextView.class);
        target.mViewHideInfo = Utils.findRequiredView(source, R.id.layout_hide_info, "field 'mViewHideInfo'");
        target.mViewMoreInfo = Utils.findRequiredView(source, R.id.layout_more_info, "field 'mViewMoreInfo'");
        target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.attachment_container, "field 'mContainerLayout'", LinearLayout.class);
        target.mReceiptView = Utils.findRequiredView(source, R.id.layout_receipt, "field 'mReceiptView'");
        target.mReceiptTV = Utils.findRequiredViewAsType(source, R.id.text_view_receipt_content, "field 'mReceiptTV'", TextView.class);
        target.mLikedView = Utils.findRequiredView(source, R.id.layout_like, "field 'mLikedView'");
        // The like button forwards to clickLikedIV, which returns early while the target has no
        // model.
        view = Utils.findRequiredView(source, R.id.btn_like, "field 'mLikedIV' and method 'clickLikedIV'");
        target.mLikedIV = Utils.castView(view, R.id.btn_like, "field 'mLikedIV'", ImageView.class);
        likeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLikedIV();
            }
        });
        target.mLikedContentTV = Utils.findRequiredViewAsType(source, R.id.textview_like_content, "field 'mLikedContentTV'", TextView.class);
        target.mOutInView = Utils.findRequiredView(source, R.id.in_out_view, "field 'mOutInView'");
        target.mCreateInOutTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_more_in_out_createtime, "field 'mCreateInOutTimeTV'", TextView.class);
        target.mCreateInOutTimesTV = Utils.findRequiredViewAsType(source, R.id.textview_more_createtimes, "field 'mCreateInOutTimesTV'", TextView.class);
        target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommonHeaderDetailView target = this.target;
        // Calling unbind twice throws here, because the target reference was cleared by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before any field, so the binding no longer points at the view
        // even while its fields are being reset.
        this.target = null;

        target.mTitleTV = null;
        target.mCreateNameTV = null;
        target.mReportNameTV = null;
        target.mCreateNameHideTV = null;
        target.mReportNameHideTV = null;
        target.mCopyNameHideTV = null;
        target.mCreateTimeTV = null;
        target.mMoreTV = null;
        target.mHideTV = null;
        target.mContentTV = null;
        target.mViewHideInfo = null;
        target.mViewMoreInfo = null;
        target.mContainerLayout = null;
        target.mReceiptView = null;
        target.mReceiptTV = null;
        target.mLikedView = null;
        target.mLikedIV = null;
        target.mLikedContentTV = null;
        target.mOutInView = null;
        target.mCreateInOutTimeTV = null;
        target.mCreateInOutTimesTV = null;
        target.mLabelView = null;

        // Listeners are removed from the kept views so the views no longer hold listeners that
        // call into the target.
        moreBtnView.setOnClickListener(null);
        moreBtnView = null;
        hideBtnView.setOnClickListener(null);
        hideBtnView = null;
        likeBtnView.setOnClickListener(null);
        likeBtnView = null;
    }
}
