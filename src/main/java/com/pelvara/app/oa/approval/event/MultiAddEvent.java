/*
 * Event adding a data item, addressed either by form key or by parent model; the other addressing
 * field stays null, so receivers can test which one is set.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * Desc:  添加事件，带上表单的key或父项
 **/
public class MultiAddEvent {
    public String key;
    public ApprovalOptionsModel parent;
    public ApprovalOptionsModel data;

    public MultiAddEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }

    public MultiAddEvent(ApprovalOptionsModel parent, ApprovalOptionsModel data) {
        this.parent = parent;
        this.data = data;
    }
}
