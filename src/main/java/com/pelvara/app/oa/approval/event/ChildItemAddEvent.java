/*
 * Event adding a child item under either a form key or a parent model.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class ChildItemAddEvent {
    public String key;
    public ApprovalOptionsModel parent;
    public ApprovalOptionsModel data;

    public ChildItemAddEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        // Goes through ApprovalOptionsModel.copy, while the parent constructor stores data exactly
        // as given.
        this.data = ApprovalOptionsModel.copy(data);
    }

    public ChildItemAddEvent(ApprovalOptionsModel parent, ApprovalOptionsModel data) {
        this.parent = parent;
        this.data = data;
    }
}
