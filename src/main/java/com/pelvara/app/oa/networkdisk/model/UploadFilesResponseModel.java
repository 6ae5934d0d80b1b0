/*
 * Upload result that adds the created folder to the base operation fields.
 */
package com.pelvara.app.oa.networkdisk.model;

public class UploadFilesResponseModel extends BaseFileOperationResponse {
    public FolderModel newFolder;
}
