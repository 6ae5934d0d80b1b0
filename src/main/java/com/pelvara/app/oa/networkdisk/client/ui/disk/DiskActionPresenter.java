/*
 * Handles the folder toolbar actions: the upload menu (album or phone files), opening the
 * transmission list, and creating a folder. The current folder must be given through setFolder
 * first; while it is null, showUploadMenu and createFolder return without doing anything. The
 * upload action sheet is built on the first call and then reused. Creating a folder starts an
 * activity with request code 204, whose result ActivityResultHandler turns into
 * onActionSuccess(data, 805).
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.fileexplorer.FileExplorerLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地添加，网盘添加，创建文件夹的逻辑
 *
 */

public class DiskActionPresenter implements FolderActionCallback {

    /**
     * Set only through setFolder, and used for the permission checks in showUploadMenu and
     * createFolder.
     */
    private FolderModel folder;

    /**
     * Built once, on the first allowed showUploadMenu call, and shown again on later calls. Its
     * items are fixed when it is created.
     */
    private ActionSheetDialog uploadSheet;
    private Context context;

    public DiskActionPresenter(Context context) {
        this.context = context;
    }

    /**
     * The context is cast to Activity, so this needs an Activity context. Only a SecurityException
     * is caught, and it leads to a toast and a log entry; any other exception propagates to the
     * caller.
     */
    public void openAlbum() {
        try {
            PhotoUtils.startNetworkAlbum((Activity) context);
        } catch (SecurityException e) {
            AppHelper.showToast("打开相册失败, 请检查示例应用是否有访问媒体设备的权限~");
            Logger.error("DiskFileAdd", "", e);
        }
    }

    public void openPhoneFiles() {
        FileExplorerLauncher.launch(context);
    }

    @Override
    public void openNetDisk() {
        NetDiskNavigator.getInstance().openTransmissionList(context, "key_netdisk", 0);
    }

    @Override
    public void showUploadMenu() {
        if (folder == null)
            return;
        // Without the UPLOAD_Create permission, only a toast is shown and the sheet is neither
        // built nor shown.
        if (!folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, "没有上传文件的权限", Toast.LENGTH_SHORT).show();
        } else {
            if (uploadSheet != null) {
                uploadSheet.show();
            } else {
                List<ActionSheetItem> uploadSheetItem = new ArrayList<>();
                ActionSheetItem uploadFromAlbum = new ActionSheetItem("相册", new ActionSheetItem.ClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        openAlbum();
                        // Each item starts its picker and then closes the sheet if it is still
                        // open. The cached sheet can therefore be shown again later.
                        if (uploadSheet != null && uploadSheet.isShowing()) {
                            uploadSheet.dismiss();
                        }
                    }
                });
                ActionSheetItem uploadFromPhoneFiles = new ActionSheetItem("手机文件", new ActionSheetItem.ClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        openPhoneFiles();
                        if (uploadSheet != null && uploadSheet.isShowing()) {
                            uploadSheet.dismiss();
                        }
                    }
                });

                uploadSheetItem.add(uploadFromAlbum);
                uploadSheetItem.add(uploadFromPhoneFiles);
                uploadSheet = new ActionSheetDialog(context, uploadSheetItem, "上传文件");
                uploadSheet.show();
            }
        }


    }

    @Override
    public void createFolder() {
        if (folder == null)
            return;
        // Folders at level 0 skip the UPLOAD_Create check. For example, a level-0 folder without
        // that permission still opens the create screen, while a level-1 folder without it gets
        // the authority error toast.
        if (folder.level > 0 && !folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, context.getString(R.string.folder_authority_error), Toast.LENGTH_SHORT).show();
        } else {
            // Request code 204 must match the branch in ActivityResultHandler that reports action
            // 805 on RESULT_OK.
            CreateFolderActivity.runActivityForResult(context, this.folder, 204);
        }
    }


    @Override
    public void setFolder(FolderModel folder) {
        this.folder = folder;
    }
}
