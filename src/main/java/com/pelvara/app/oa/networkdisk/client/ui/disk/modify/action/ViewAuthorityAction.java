/*
 * Opens NDViewAuthorityActivity for its target, which is cast to FolderModel without a check, so
 * it must only be built for folders, as DiskOperationMenu.showFolderMenu does.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class ViewAuthorityAction extends DiskActionItem implements ActionHandler {
    public ViewAuthorityAction(Context context, Object target) {
        super(context, target, "查看权限");
    }

    @Override
    public void execute(Object target) {
        NDViewAuthorityActivity.runActivity(context, (FolderModel) target);
    }
}
