/*
 * Binds and releases the four views of the attachment row holder. The constructor looks up each
 * view by id inside the given row view and stores it on the holder. unbind clears the holder
 * reference and those four fields.
 */
package com.pelvara.app.oa.approval.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalHistoryAttachmentsActivity$ViewHolder_ViewBinding implements Unbinder {
    private ApprovalHistoryAttachmentsActivity.ViewHolder target;

    @UiThread
    public ApprovalHistoryAttachmentsActivity$ViewHolder_ViewBinding(ApprovalHistoryAttachmentsActivity.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name if an id is missing from the row
        // layout or has another view type.
        target.fileImage = Utils.findRequiredViewAsType(source, R.id.file_image, "field 'fileImage'", ImageView.class);
        target.fileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", TextView.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", ImageView.class);
        target.fileTime = Utils.findRequiredViewAsType(source, R.id.file_time, "field 'fileTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApprovalHistoryAttachmentsActivity.ViewHolder target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.fileImage = null;
        target.fileName = null;
        target.rightButton = null;
        target.fileTime = null;
    }
}
