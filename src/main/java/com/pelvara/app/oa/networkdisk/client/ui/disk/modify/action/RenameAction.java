/*
 * Opens DiskFolderRenameActivity for a folder or a net-disk file, labelled from a string resource
 * and passing 206 to runActivityForResult.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.DiskFolderRenameActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class RenameAction extends DiskActionItem implements ActionHandler {

    public RenameAction(Context context, Object target) {
        super(context, target, context.getString(R.string.folder_actionsheet_rename));
    }

    @Override
    public void execute(Object target) {
        // Both branches call the same launcher through its folder or file overload; other target
        // types are ignored.
        if (target instanceof FolderModel) {
            DiskFolderRenameActivity.runActivityForResult(context, (FolderModel) target, 206);
        } else if (target instanceof NetDiskFileModel) {
            DiskFolderRenameActivity.runActivityForResult(context, (NetDiskFileModel) target, 206);
        }
    }

}
