/*
 * Menu action labelled for copying that wraps its one folder or file in a single-element list and
 * hands it to NetDiskNavigator.chooseMoveTargets.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class CopyAction extends DiskActionItem implements ActionHandler {
    public CopyAction(Context context, Object target) {
        super(context, target, "复制");
    }

    @Override
    public void execute(Object target) {
        // The list for the other kind is passed empty rather than null. A target that is neither a
        // FolderModel nor a NetDiskFileModel does nothing.
        if (target instanceof FolderModel) {
            List<FolderModel> copyFolders = new ArrayList<FolderModel>();
            copyFolders.add((FolderModel) target);
            NetDiskNavigator.getInstance().chooseMoveTargets(context, copyFolders, new ArrayList<NetDiskFileModel>());
        } else if (target instanceof NetDiskFileModel) {
            List<NetDiskFileModel> copyFiles = new ArrayList<NetDiskFileModel>();
            copyFiles.add((NetDiskFileModel) target);
            NetDiskNavigator.getInstance().chooseMoveTargets(context, new ArrayList<FolderModel>(), copyFiles);
        }
    }
}
