/*
 * Association type keyed "outdoor". Its click always opens the outdoor list, passing the list-mode
 * flag through unchanged.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAssociateOutdoorListActivity;

import java.util.List;

public class OutdoorAssociateType extends AssociateType {
    public OutdoorAssociateType() {
        super("outdoor");
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isListView) {
        ODAssociateOutdoorListActivity.runActivity(context, this, isListView);
    }

    @Override
    public String getSelectTitle() {
        return "关联拜访";
    }

    /**
     * Titles are joined by SPIT and the final separator is cut off, so A and B give the prefix
     * followed by A、B.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联拜访 - ");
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
        return R.drawable.icon_associate_outdoor_display;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_outdoor_display;
    }
}
