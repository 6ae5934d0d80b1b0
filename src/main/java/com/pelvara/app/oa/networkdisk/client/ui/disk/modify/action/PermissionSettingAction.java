/*
 * Opens DiskFolderSettingActivity for the folder this item was built with, passing 205 to
 * runActivityForResult.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.DiskFolderSettingActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class PermissionSettingAction extends DiskActionItem implements ActionHandler {

    public PermissionSettingAction(Context context, FolderModel target) {
        super(context, target, "设置权限");
    }

    @Override
    public void execute(Object target) {
        if (target instanceof FolderModel) {
            // The type check is on the argument, but the folder passed is the stored super.target;
            // they are the same object when called from onItemClick.
            DiskFolderSettingActivity.runActivityForResult(context, (FolderModel) super.target, 205);
        }
    }

}
