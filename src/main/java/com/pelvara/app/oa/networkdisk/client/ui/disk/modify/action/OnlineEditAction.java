/*
 * Opens NDFileEditActivity for a net-disk file marked editable and shows a short toast otherwise;
 * targets that are not NetDiskFileModel are ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class OnlineEditAction extends DiskActionItem implements ActionHandler {

    public OnlineEditAction(Context context, Object target) {
        super(context, target, "在线编辑");
    }

    @Override
    public void execute(Object target) {
        if (target instanceof NetDiskFileModel) {
            // The menu adds this entry on the EDIT flag alone, so this check decides whether the
            // editor opens.
            if (((NetDiskFileModel) target).editable) {
                NDFileEditActivity.launch(context, (NetDiskFileModel) target);
            } else {
                Toast.makeText(context, "此文件不支持在线编辑～", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
