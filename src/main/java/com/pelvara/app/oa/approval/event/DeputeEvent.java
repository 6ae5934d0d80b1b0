/*
 * Event that wraps one ApprovalDetailModel, so subscribers receive the approval's detail data.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalDetailModel;

public class DeputeEvent {
    public ApprovalDetailModel data;

    public DeputeEvent(ApprovalDetailModel data) {
        this.data = data;
    }
}
