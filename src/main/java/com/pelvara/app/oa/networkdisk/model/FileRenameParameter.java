/*
 * Folder id, file id metadata and new name for a rename.
 */
package com.pelvara.app.oa.networkdisk.model;

public class FileRenameParameter {
    public String folderId;
    public IdMeta fileId;
    public String newFileName;
}
