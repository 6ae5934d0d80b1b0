/*
 * A CommonFileModel with an extra carrierId and value equality over the fields listed in equals.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.text.TextUtils;

import com.lanritor.file.model.CommonFileModel;

public class NDRecentFileMetaDataDTO extends CommonFileModel {
    public String carrierId;

    @Override
    public boolean equals(Object obj) {
        // Requires the exact class, so subclasses never compare equal. TextUtils.equals treats two
        // nulls as equal, so two instances with only id "1" set compare equal.
        return obj != null
                && obj.getClass() == NDRecentFileMetaDataDTO.class
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).carrierId, carrierId)

                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).id, id)
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).name, name)
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).type, type)
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).length, length)
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).createdAt, createdAt)
                && TextUtils.equals(((NDRecentFileMetaDataDTO) obj).url, url);
    }
}
