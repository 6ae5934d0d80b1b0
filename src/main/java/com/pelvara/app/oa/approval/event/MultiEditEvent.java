/*
 * Event carrying replacement data for the form item under the given key.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class MultiEditEvent {
    public String key;
    public ApprovalOptionsModel data;

    public MultiEditEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
