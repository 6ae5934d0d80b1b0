/*
 * Association type keyed "crm_contact". In list mode it opens contact selection, otherwise the
 * selected-contacts screen, passing itself with its extra settings each time.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContactsActivity;

import java.util.List;

public class CrmContactAssociateType extends AssociateType {
    /**
     * This int field hides the inherited String type. Code holding an AssociateType reference
     * still sees "crm_contact".
     */
    public int type = 1;
    public long customerId = -1;//选择的联系人对应的客户ID,没有就传-1
    public int selectMode = 1001;

    public CrmContactAssociateType() {
        super("crm_contact");
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isListView) {
        if (isListView) {
            SelectContactActivity.runActivity(context, this);
        } else {
            ShowSelectedContactsActivity.runActivity(context, this);
        }
    }

    @Override
    public String getSelectTitle() {
        return "关联联系人";
    }

    /**
     * Same join as the other types: titles separated by SPIT, with the final character removed.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联联系人 - ");
        List<AssociateData> data = getData();
        for (AssociateData item : data) {
            sb.append(item.title).append(SPIT);
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * The select and detail icons are the same.
     */
    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }
}
