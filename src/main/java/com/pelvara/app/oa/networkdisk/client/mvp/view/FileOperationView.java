/*
 * View contract for network-disk file operations, covering showing and loading folders and files,
 * results of folder and file operations, bottom-bar visibility, permission failure and upload
 * handling. It adds these to the base dialog and toast calls.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

/**
 * 网络硬盘的View
 */

public interface FileOperationView extends BaseView {

    void showFolder(FolderModel data, boolean first);

    void setFileData(List<Object> data);

    void onFilesLoaded(List<CommonFileModel> files);

    void onFolderLoaded(FolderModel model);

    void onFolderCreated(FolderModel data);

    void onFolderRenamed(FolderModel data);

    void onFolderShared(FolderModel data);

    /**
     * Copy, move, delete and share results all arrive as the same CopyFilesResponseModel type.
     */
    void onCopySuccess(CopyFilesResponseModel data);

    void onMoveSuccess(CopyFilesResponseModel data);

    void onDeleteSuccess(CopyFilesResponseModel data);

    void onShareSuccess(CopyFilesResponseModel data);

    void onFolderDeleted(FolderModel data);

    void showBottomBar();

    void onFinish();

    void trackFileSelection();

    void onNoPermission();

    void hideBottomBar();

    void onOperationSuccess(BaseFileOperationResponse data);

    /**
     * Image files and other files come as separate lists, along with their disk models and an
     * image count passed alongside them.
     */
    void onUploadFiles(List<File> image, List<File> files, List<NetDiskFileModel> models, int imageCount);
}
