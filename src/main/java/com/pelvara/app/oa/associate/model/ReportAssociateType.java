/*
 * Handles the report kind of association: it supplies the report titles and icons, joins the
 * titles of the linked items into the detail title, and on click opens the report picker on this
 * object's data.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.ReportSelectActivity;

/**
 * 汇报处理
 */
public class ReportAssociateType extends AssociateType{

    public ReportAssociateType() {
        super(RelateModel.RELATE_TYPE_REPORT);
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean readOnly) {
        // The type argument is ignored; this object and the read-only flag go to the picker.
        ReportSelectActivity.runActivity(context, this, readOnly);
    }

    @Override
    public String getSelectTitle() {
        return "关联汇报";
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联汇报 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        // Removes the last "、" separator, so one item titled A gives "关联汇报 - A".
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_report_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_report_display;
    }
}
