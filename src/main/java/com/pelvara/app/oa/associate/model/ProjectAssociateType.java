/*
 * Describes the project kind of association: it supplies the project icons and titles shown in the
 * select and detail views, builds the detail title from the titles of the linked items, and opens
 * the project picker on click, passing itself so the picker works on this object's data.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectAssociateSelectActivity;

public class ProjectAssociateType extends AssociateType{
    public ProjectAssociateType() {
        super(RelateModel.RELATE_TYPE_PROJECT);
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_project_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_project_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联项目";
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder=new StringBuilder("关联项目 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        // The cut drops the last "、", so titles A and B give "关联项目 - A、B"; with no items it drops
        // the prefix's trailing space instead.
        return builder.substring(0,builder.length()-1);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(Context context, AssociateType type,boolean readonly) {
        // The type argument is ignored; this object is handed to the picker along with the
        // read-only flag.
        ProjectAssociateSelectActivity.runActivity(context,this,readonly);
    }
}
