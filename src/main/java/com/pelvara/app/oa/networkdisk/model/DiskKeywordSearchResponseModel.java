/*
 * Serializable pair of lists, file models and folder models; both are null until set.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.io.Serializable;
import java.util.List;

public class DiskKeywordSearchResponseModel implements Serializable {
    public List<NetDiskFileModel> fileMetaDataDTOs;
    public List<FolderModel> folders;
}
