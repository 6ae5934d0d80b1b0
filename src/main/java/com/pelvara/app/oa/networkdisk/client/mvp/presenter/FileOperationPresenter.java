/*
 * Stands between a file-operation screen and a FileManagePresenter, in two directions. Calls from
 * the screen, such as action mode, move, copy, delete, duplicate checks, uploads, item actions and
 * top marking, go to the request, and every one except startUpload passes this presenter as the
 * callback. The request answers through the on, show and dialog methods, which hand each result to
 * the view unchanged. The view given to the constructor serves both as the view and as the
 * Fragment the request is built from, so both ends always belong to the same screen.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.support.v4.app.Fragment;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.FileManagePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FileOperationView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

/**
 * Forwards file and folder operations to FileManagePresenter and relays the results to the
 * FileOperationView.
 */
public class FileOperationPresenter extends BasePresenter<FileOperationView> implements
        FileOperationPresent{

    /**
     * The only view this class talks to; it is also the object cast to Fragment for the request.
     */
    private FileOperationView fileOperationView;
    /**
     * Created once in the constructor and never replaced, so all operations share one request
     * object.
     */
    private FileManagePresenter request;

    /**
     * The view must be a support Fragment because it is cast to one for the request; any other
     * view throws ClassCastException.
     */
    public FileOperationPresenter(FileOperationView view){
        // The field must be set before the next line, because the cast reads the field rather than
        // the parameter.
        this.fileOperationView = view;
        this.request = new FileManagePresenter((Fragment)fileOperationView);
    }

    public void applyActionMode(int type) {
        request.applyActionMode(type, this);
    }

    /**
     * Moving loads folders through loadFolder, while copying below uses loadProjectFolder.
     */
    public void moveFiles(boolean isSingle, FolderModel folder, int type, int actionType) {
        // This presenter goes in as the fourth argument, between type and actionType, unlike most
        // calls here, which pass it last.
        request.loadFolder(isSingle, folder, type, this, actionType);
    }

    public void copyFiles(boolean isSingle, FolderModel folder, int type, int actionType) {
        request.loadProjectFolder(isSingle, folder, type, this, actionType);
    }

    /**
     * The plain copy call passes no request code; use copyFilesOptional when the result must carry
     * one back.
     */
    public void copyFilesToFolder(List<FolderModel> folders, List<CommonFileModel> files, Object destModel) {
        request.copyFiles(folders, files, destModel, this);
    }

    /**
     * optionalRequestCode is passed through unchanged, just before this presenter as the callback.
     */
    public void copyFilesOptional(List<FolderModel> folders, List<CommonFileModel> files, Object destModel, int optionalRequestCode) {
        request.copyFilesOptional(folders, files, destModel, optionalRequestCode, this);
    }

    /**
     * Same argument order as copyFilesToFolder, and the result returns through onMoveSuccess
     * rather than onCopySuccess.
     */
    public void moveFilesToFolder(List<FolderModel> folders, List<CommonFileModel> files, Object destModel) {
        request.moveFiles(folders, files, destModel, this);
    }

    public void moveFilesOptional(List<FolderModel> folders, List<CommonFileModel> files, Object destModel, int optionalRequestCode) {
        request.moveFilesOptional(folders, files, destModel, optionalRequestCode, this);
    }

    /**
     * The model is typed as Object and passed on without a check, so any folder or file type the
     * request accepts can be deleted here.
     */
    public void deleteFiles(Object model) {
        request.deleteFiles(model, this);
    }

    /**
     * The request takes item before currentFolderId, the reverse of this method's parameter order.
     */
    public void checkDuplicate(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles, String currentFolderId, Object item) {
        request.checkDuplicate(targetFolders, targetFiles, item, currentFolderId, this);
    }

    public void uploadFiles(List<String> filePaths, int uploadType, String targetFolderId) {
        // The target is named by a String folder id, while uploadLocalFiles below takes a whole
        // FolderModel.
        request.uploadFiles(filePaths, uploadType, targetFolderId, this);
    }

    public void handleItemAction(int actionId, FolderModel item) {
        request.handleItemAction(actionId, item, this);
    }

    public void uploadLocalFiles(List<String> filePaths, FolderModel currentFolder, int uploadType) {
        request.uploadLocalFiles(filePaths, currentFolder, uploadType, this);
    }

    /**
     * The list is forwarded as received, so the view gets the same instance the request built.
     */
    public void setFileData(List<Object> files) {
        fileOperationView.setFileData(files);
    }

    public void onFolderLoaded(FolderModel item) {
        fileOperationView.onFolderLoaded(item);
    }

    public void onFolderRenamed(FolderModel folder) {
        fileOperationView.onFolderRenamed(folder);
    }

    public void onCopySuccess(CopyFilesResponseModel model) {
        fileOperationView.onCopySuccess(model);
    }

    public void onMoveSuccess(CopyFilesResponseModel model) {
        fileOperationView.onMoveSuccess(model);
    }

    public void onFolderDeleted(FolderModel item) {
        fileOperationView.onFolderDeleted(item);
    }

    public void onDeleteSuccess(CopyFilesResponseModel model) {
        fileOperationView.onDeleteSuccess(model);
    }

    public void onShareSuccess(CopyFilesResponseModel model) {
        fileOperationView.onShareSuccess(model);
    }

    /**
     * Catches results that come as a BaseFileOperationResponse rather than a
     * CopyFilesResponseModel.
     */
    public void onOperationSuccess(BaseFileOperationResponse model) {
        fileOperationView.onOperationSuccess(model);
    }

    /**
     * clearPrev is handed to the view as is; this presenter keeps no folder history of its own.
     */
    public void showFolder(FolderModel folder, boolean clearPrev) {
        fileOperationView.showFolder(folder, clearPrev);
    }

    public void onFolderShared(FolderModel item) {
        fileOperationView.onFolderShared(item);
    }

    public void onFolderCreated(FolderModel model) {
        fileOperationView.onFolderCreated(model);
    }

    public void uploadCommonFiles(List<CommonFileModel> list, FolderModel currentFolder, int uploadType) {
        request.uploadCommonFiles(list, currentFolder, uploadType, this);
    }

    public void onUploadFiles(List<File> nonimages, List<File> images, List<NetDiskFileModel> netdiskModels, int uploadType) {
        // The request has already split the upload into non-image files, image files and net disk
        // models; the view gets all three together with the upload type.
        fileOperationView.onUploadFiles(nonimages, images, netdiskModels, uploadType);
    }

    /**
     * No callback is passed, so upload results do not come back through this presenter from this
     * call.
     */
    public void startUpload(List<UploadFileWrapper> files,
                            FolderModel currentFolder,
                            int uploadType) {
        request.startUpload(files, currentFolder, uploadType);
    }

    /**
     * Delegates to toggleTopMark on the request, with this presenter as the callback.
     */
    public void toggleTopMark(FolderModel item) {
        request.toggleTopMark(item, this);
    }

    /**
     * The end of an operation maps to the view's onFinish.
     */
    public void showFileOperationDone() {
        fileOperationView.onFinish();
    }

    @Override
    public void startDialog() {
        // The dialog calls keep no count of their own, so each startDialog should be matched by
        // one stopDialog on the view.
        fileOperationView.startDialog();
    }

    @Override
    public void stopDialog() {
        fileOperationView.stopDialog();
    }

    @Override
    public void showToastMessage(String error) {
        fileOperationView.showToastMessage(error);
    }

    public void hideBottomBar() {
        // The bottom bar and selection tracking calls only forward to the view; this presenter
        // keeps no selection state.
        fileOperationView.hideBottomBar();
    }

    public void trackFileSelection() {
        fileOperationView.trackFileSelection();
    }

    public void showBottomBar() {
        fileOperationView.showBottomBar();
    }

    /**
     * Idle is reported to the view as having no permission.
     */
    @Override
    public void onIdle() {
        fileOperationView.onNoPermission();
    }
}
