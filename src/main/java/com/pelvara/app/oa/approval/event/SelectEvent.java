/*
 * Event returning a selection: the chosen SelectData list and the key of the form item that asked
 * for it.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.SelectData;

import java.util.List;

/**
 * Desc: 选择事件
 *
 */
public class SelectEvent {
    private List<SelectData> mData;
    private String mKey;

    public SelectEvent(String key, List<SelectData> selectDatas) {
        this.mData = selectDatas;
        this.mKey = key;
    }

    public List<SelectData> getData() {
        return mData;
    }

    public String getKey() {
        return mKey;
    }
}
