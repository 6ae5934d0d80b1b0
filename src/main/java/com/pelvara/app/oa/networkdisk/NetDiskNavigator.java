/*
 * Builds the Intents that open the network-disk screens and starts them, either as plain launches
 * or as pickers that return a result. NetDiskNavigator is one lazily created shared object with no
 * state of its own beyond that instance. Most methods get a fresh Intent for NetWorkDiskActivity
 * from createIntent, put an integer under "action" plus any method-specific extras, and then start
 * it. The choose* methods start it with a request code given in their Javadoc, so the calling
 * Activity must handle that code in onActivityResult. The transmission-list and edit/preview
 * methods instead delegate to TransmissionListActivity and NDFileEditActivity.
 */
package com.pelvara.app.oa.networkdisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳转工具类
 */

public class NetDiskNavigator {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NetDiskNavigator instance;

    /**
     * Each call returns the same object; the null check makes the first call create it.
     */
    public static NetDiskNavigator getInstance() {
        if (instance == null)
            instance = new NetDiskNavigator();
        return instance;
    }

    /**
     * 网盘首页
     */
    public void openDisk(Context context) {

        Intent intent;
        // A null context makes the call do nothing and show nothing, as in every Intent-based
        // method here; only the transmission-list methods show a toast instead.
        if (context != null) {
            intent = createIntent(context);
            // Only the action code is set, so the screen is started with no "type_folder" or
            // "bundle" extras, unlike openFolder.
            intent.putExtra("action", 800);
            context.startActivity(intent);
        }
    }

    /**
     * 打开网盘文件夹
     */
    public void openFolder(Context context, FolderModel folderModel) {

        Intent intent;
        if (context != null) {
            intent = createIntent(context);
            // Each folder-scoped launch in this class sets "type_folder" to true and also puts the
            // FolderModel under "bundle"; the two extras always go together.
            intent.putExtra("type_folder", true);
            intent.putExtra("action", 800);
            intent.putExtra("bundle", folderModel);
            context.startActivity(intent);
        }
    }

    /**
     * 打开网盘文件夹详情
     */
    public void openFolderDetail(Context context, FolderModel folderModel) {

        Intent intent;
        if (context != null) {
            intent = createIntent(context);
            intent.putExtra("type_folder", true);
            // Same extras as openFolder; only the action code differs (803 instead of 800).
            intent.putExtra("action", 803);
            intent.putExtra("bundle", folderModel);
            context.startActivity(intent);
        }
    }

    /**
     * 打开项目网盘
     */
    public void openProjectFolder(Context context, String projectId, String projectName) {

        Intent intent;
        if (context != null) {
            // The project has no FolderModel of its own, so an empty one is filled with the
            // project's id and name and sent under "bundle" like a real folder.
            FolderModel folderModel = FolderModel.emptyInstance();
            folderModel.id = projectId;
            folderModel.name = projectName;
            intent = createIntent(context);
            intent.putExtra("type_folder", true);
            intent.putExtra("action", 800);
            // This "_from" marker and the synthesized folder are the only differences from
            // openFolder's extras.
            intent.putExtra("_from", "_from_project");
            intent.putExtra("bundle", folderModel);
            context.startActivity(intent);
        }
    }

    /**
     * 选择文件(从网盘)，requestCode 为 208
     */
    public void chooseFiles(Context context, List<CommonFileModel> checkedFiles, int sumSize) {

        Intent intent;
        // The context is cast to Activity for startActivityForResult, so it must be an Activity or
        // the cast throws; the result comes back to it with request code 208.
        if (context != null) {
            intent = createIntent(context);
            intent.putExtra("action", 801);
            // A null selection becomes an empty ArrayList, so "checked_file_list" is always
            // present; a non-null list must be Serializable at runtime or the cast throws.
            if (checkedFiles == null) {
                intent.putExtra("checked_file_list", new ArrayList<CommonFileModel>());
            } else {
                intent.putExtra("checked_file_list", (Serializable) checkedFiles);
            }
            intent.putExtra("max_choose_size", sumSize);
            ((Activity) context).startActivityForResult(intent, 208);
        }
    }

    /**
     * 在文件夹中选择文件(从网盘)，requestCode 为 209
     */
    public void chooseFilesInFolder(Context context, List<CommonFileModel> checkedFiles,
                                    FolderModel folderModel, int sumSize) {

        Intent intent;
        if (context != null) {
            intent = createIntent(context);
            intent.putExtra("action", 801);
            intent.putExtra("type_folder", true);
            // Unlike chooseFiles, a null checkedFiles is passed through as is rather than
            // replaced.
            intent.putExtra("checked_file_list", (Serializable) checkedFiles);
            intent.putExtra("max_choose_size", sumSize);
            intent.putExtra("bundle", folderModel);
            ((Activity) context).startActivityForResult(intent, 209);
        }
    }

    /**
     * 打开聊天的网盘文件
     */
    public void openChatGroup(Context context, String chatTitle, String chatId) {

        Intent intent;
        if (context != null) {
            intent = createIntent(context);
            // No folder extras are set; the chat is named only by its id and title strings.
            intent.putExtra("action", 802);
            intent.putExtra("chat_group_single", chatId);
            intent.putExtra("chat_title_key", chatTitle);
            context.startActivity(intent);
        }
    }

    /**
     * 选择文件夹和文件(从网盘)，requestCode 为 305
     */
    public void chooseFolderAndFiles(Context context, List<FolderModel> folderModels,
                                     List<CommonFileModel> fileModels) {

        if (context != null) {
            Intent intent = createIntent(context);
            // Action 804 is shared with the path pickers, which send "folder_path_list" instead of
            // "folder_list" and "file_list".
            intent.putExtra("action", 804);
            intent.putExtra("folder_list", (Serializable) folderModels);
            intent.putExtra("file_list", (Serializable) fileModels);
            ((Activity) context).startActivityForResult(intent, 305);
        }
    }

    /**
     * 在文件夹中选择文件夹和文件(从网盘)，requestCode 为 306
     */
    public void chooseFolderAndFilesInFolder(Context context,
                                             FolderModel parentFolder, List<FolderModel> folderModels,
                                             List<NetDiskFileModel> fileModels) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("type_folder", true);
            intent.putExtra("bundle", parentFolder);
            intent.putExtra("action", 804);
            intent.putExtra("folder_list", (Serializable) folderModels);
            // The file list here holds NetDiskFileModel, while chooseFolderAndFiles takes
            // CommonFileModel; both go under the same "file_list" key.
            intent.putExtra("file_list", (Serializable) fileModels);
            ((Activity) context).startActivityForResult(intent, 306);
        }
    }

    /**
     * 文件夹路径选择，requestCode 为 305
     */
    public void choosePaths(Context context, List<String> checkedPath) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("action", 804);
            // Request code 305 is shared with chooseFolderAndFiles and choosePathsInFolder.
            intent.putExtra("folder_path_list", (Serializable) checkedPath);
            ((Activity) context).startActivityForResult(intent, 305);
        }
    }

    /**
     * 从一个文件夹中进入文件夹路径选择，requestCode 为 305
     */
    public void choosePathsInFolder(Context context, FolderModel parentFolder, List<String> checkedPath) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("type_folder", true);
            intent.putExtra("bundle", parentFolder);
            intent.putExtra("action", 804);
            intent.putExtra("folder_path_list", (Serializable) checkedPath);
            ((Activity) context).startActivityForResult(intent, 305);
        }
    }

    /**
     * 选择将文件夹和文件移动到的目标文件夹，requestCode 为 303
     */
    public void chooseMoveTargets(Context context, List<FolderModel> mRootFolders, List<NetDiskFileModel> mTypeFiles) {

        if (context != null) {
            Intent intent = createIntent(context);
            // Move targets use action 807 and copy targets 806; the root and in-folder variants of
            // each differ only by the folder extras and their request codes (303/304 for move,
            // 301/302 for copy).
            intent.putExtra("action", 807);
            intent.putExtra("folder_list", (Serializable) mRootFolders);
            intent.putExtra("file_list", (Serializable) mTypeFiles);
            ((Activity) context).startActivityForResult(intent, 303);
        }
    }

    /**
     * 在文件夹中选择将文件夹和文件移动到的目标文件夹，requestCode 为 304
     */
    public void chooseMoveTargetsInFolder(Context context, FolderModel parentFolder,
                                          List<FolderModel> mRootFolders, List<NetDiskFileModel> mTypeFiles) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("action", 807);
            intent.putExtra("type_folder", true);
            intent.putExtra("bundle", parentFolder);
            intent.putExtra("folder_list", (Serializable) mRootFolders);
            intent.putExtra("file_list", (Serializable) mTypeFiles);
            ((Activity) context).startActivityForResult(intent, 304);
        }
    }

    /**
     * 选择复制文件或文件夹的目标文件夹(从网盘)，requestCode 为 301
     */
    public void chooseCopyTargets(Context context, List<FolderModel> mRootFolders, List<NetDiskFileModel> mTypeFiles) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("action", 806);
            intent.putExtra("folder_list", (Serializable) mRootFolders);
            intent.putExtra("file_list", (Serializable) mTypeFiles);
            ((Activity) context).startActivityForResult(intent, 301);
        }
    }

    /**
     * 在文件夹中选择复制文件或文件夹的目标文件夹(从网盘)，requestCode 为 302
     */
    public void chooseCopyTargetsInFolder(Context context, FolderModel parentFolder,
                                          List<FolderModel> mRootFolders, List<NetDiskFileModel> mTypeFiles) {

        if (context != null) {
            Intent intent = createIntent(context);
            intent.putExtra("type_folder", true);
            intent.putExtra("bundle", parentFolder);
            intent.putExtra("action", 806);
            intent.putExtra("folder_list", (Serializable) mRootFolders);
            intent.putExtra("file_list", (Serializable) mTypeFiles);
            ((Activity) context).startActivityForResult(intent, 302);
        }
    }

    /**
     * 打开传输列表
     */
    public void openTransmissionList(Context context, String key, int pos) {

        // Unlike the Intent-based methods, a null context shows an error toast before returning.
        if (context == null) {
            AppHelper.showToast("参数错误");
            return;
        }

        // Key and position are forwarded unchanged; DiskFileHelper calls the same target with
        // "key_netdisk" and 1.
        TransmissionListActivity.startActivity(context, key, pos);
    }

    /**
     * 打开传输列表并等待结果
     */
    public void openTransmissionListForResult(Activity activity, String key, int pos, int requestCode) {

        // The result arrives in this activity's onActivityResult under the caller's own
        // requestCode.
        if (activity == null) {
            AppHelper.showToast("参数错误");
            return;
        }

        TransmissionListActivity.startActivityForResult(activity, key, pos, requestCode);
    }

    /**
     * 编辑或预览文件
     */
    public void editOrPreview(Context context, CommonFileModel fileModel) {

        // A null model or one with editable false is rejected before any type check, so this rule
        // holds for every file type.
        if (fileModel == null || !fileModel.editable) {
            AppHelper.showToast("参数错误，无法在线编辑或预览此文件");
            return;
        }

        // Net-disk files also need PREVIEW access; any other CommonFileModel subtype opens without
        // an access check.
        if (fileModel instanceof NetDiskFileModel) {
            if (((NetDiskFileModel) fileModel).hasAccess(Access.PREVIEW))
                NDFileEditActivity.launch(context, fileModel);
            else
                AppHelper.showToast("没有预览该文件的权限，请联系管理员～");
        } else {
            NDFileEditActivity.launch(context, fileModel);
        }

    }

    /**
     * Every Intent built here targets NetWorkDiskActivity; the extras decide which screen or mode
     * it shows.
     */
    private Intent createIntent(Context context) {
        return new Intent(context, NetWorkDiskActivity.class);
    }
}
