/*
 * Menu action labelled for moving that wraps its one folder or file in a single-element list and
 * hands it to NetDiskNavigator.chooseCopyTargets.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class MoveAction extends DiskActionItem implements ActionHandler {

    public MoveAction(Context context, Object target) {
        super(context, target, "移动");
    }

    @Override
    public void execute(Object target) {
        // The list for the other kind is passed empty rather than null. A target that is neither a
        // FolderModel nor a NetDiskFileModel does nothing.
        if (target instanceof FolderModel) {
            List<FolderModel> moveFolders = new ArrayList<FolderModel>();
            moveFolders.add((FolderModel) target);
            NetDiskNavigator.getInstance().chooseCopyTargets(context, moveFolders, new ArrayList<NetDiskFileModel>());
        } else if (target instanceof NetDiskFileModel) {
            List<NetDiskFileModel> moveFiles = new ArrayList<NetDiskFileModel>();
            moveFiles.add((NetDiskFileModel) target);
            NetDiskNavigator.getInstance().chooseCopyTargets(context, new ArrayList<FolderModel>(), moveFiles);
        }
    }

}
