/*
 * Finds the options of the form on the current screen. Only a context that is an
 * ApprovalDetailActivity whose form is a BaseForm yields that form's options; every other case
 * returns null.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.core.ApprovalMarker;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class ApprovalOptionsResolver {

    public static ApprovalOptionsModel findOptions(Context context) {
        if (context instanceof ApprovalDetailActivity) {
            ApprovalMarker approvalMarker = ((ApprovalDetailActivity) context).getForm();
            if (approvalMarker instanceof BaseForm) {
                return ((BaseForm) approvalMarker).getFormOptions();
            }
        }
        return null;
    }
}
