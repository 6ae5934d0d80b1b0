/*
 * Association type keyed "approval". It supplies its own icons and titles and opens the approval
 * selection screen, passing the edit flag.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;

import java.util.List;

public class ApprovalAssociateType extends AssociateType {
    public ApprovalAssociateType() {
        super("approval");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_approval_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_approval_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联表单";
    }

    /**
     * Appends each title followed by SPIT, then drops the last character. Titles A and B give the
     * prefix followed by A、B. With no items, the prefix loses its trailing space instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联表单 - ");
        List<AssociateData> data = getData();
        for (AssociateData item : data) {
            sb.append(item.title).append(SPIT);
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isEdit) {
        ApprovalAssociateSelectActivity.runActivity(context, this, isEdit);
    }
}
