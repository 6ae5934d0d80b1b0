/*
 * Holds a recent-file entry: its carrier, file metadata, commenter, creation time, id and scopes.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.util.List;

public class RecentFileModel {
    public String carrierId;
    public String carrierType;
    public NDRecentFileMetaDataDTO fileMetaDataDTO;

    public String commentUsername;

    public String createdAt;

    public String createdByMe;

    public Long id;
    public List<ScopeItem> scopeList;
}
