/*
 * File id paired with an editable flag, built from any CommonFileModel.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.file.model.CommonFileModel;

public class IdMeta {
    String id;
    boolean editable;

    public static IdMeta from(CommonFileModel model) {
        IdMeta data = new IdMeta();
        data.id = model.id;
        // Only NetDiskFileModel carries the flag; other models get false.
        data.editable = model instanceof NetDiskFileModel && ((NetDiskFileModel) model).editable;
        return data;
    }
}
