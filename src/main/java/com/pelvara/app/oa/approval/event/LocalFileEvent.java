/*
 * Event passing a list of local attachment files, tagged with the key of the form item they belong
 * to; the list is stored and returned as given.
 */
package com.pelvara.app.oa.approval.event;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * Desc:  透传本地附件集合
 *
 */
public class LocalFileEvent {

    private String mKey;
    private List<CommonFileModel> mData;

    public LocalFileEvent(String key, List<CommonFileModel> data) {
        this.mKey = key;
        this.mData = data;
    }

    public String getKey() {
        return mKey;
    }

    public List<CommonFileModel> getData() {
        return mData;
    }
}
