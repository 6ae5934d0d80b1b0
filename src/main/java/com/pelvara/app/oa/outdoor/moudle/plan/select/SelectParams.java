/*
 * Carries a selection result in one of two shapes: ofSelection fills the id and associate lists,
 * while ofChecked sets only the checked flag and leaves both lists null.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.select;

import com.pelvara.app.oa.associate.model.AssociateData;

import java.util.List;

public class SelectParams {
    public List<Long> ids;
    public List<AssociateData> associates;

    /**
     * Stays false unless the object is built with ofChecked(true) or the field is set directly.
     */
    public boolean checked = false;

    public static SelectParams ofSelection(List<Long> ids, List<AssociateData> associates) {
        SelectParams params = new SelectParams();
        params.ids = ids;
        params.associates = associates;
        return params;
    }

    public static SelectParams ofChecked(boolean checked) {
        SelectParams params = new SelectParams();
        params.checked = checked;
        return params;
    }
}
