/*
 * Event removing an item from the form under the given key, either by index or by data; with the
 * data constructor, index stays 0.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * Desc:  删除事件，按序号或按数据删除Item
 *
 */
public class MultiDelEvent {
    public String key;
    public int index;
    public ApprovalOptionsModel data;

    public MultiDelEvent(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public MultiDelEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
