/*
 * Adds a storage key, version, creation time and image width and height, all as strings, to the
 * common file model. toCommonFileModel returns this same object typed as the parent, not a copy.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;

public class QiniuFile extends CommonFileModel implements Serializable {
    private static final long serialVersionUID = 2494125533879460405L;

    public String createAt;
    public String height;
    public String key;
    public String version;
    public String width;

    public CommonFileModel toCommonFileModel(){
        return this;
    }
}
