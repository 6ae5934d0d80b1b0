/*
 * Delete action that asks for confirmation in a CustomDialog before calling
 * ActionListener.onDelete with the target. The dialog title and message are filled with "文件夹" or
 * "文件", depending on whether the target is a folder or a file.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.lib.sdk.log.Logger;

public class DeleteAction extends DiskActionItem implements ActionHandler {
    private ActionListener listener;
    /**
     * Built on the first execute and reused afterwards, so later calls only show it again with the
     * same text and click handler.
     */
    private CustomDialog dialog;

    public DeleteAction(Context context, Object target, ActionListener listener) {
        super(context, target, "删除");
        this.listener = listener;
    }

    @Override
    public void execute(Object target) {
        // Any other target type leaves the word empty in both strings.
        String title = "";
        if (target instanceof FolderModel) {
            title = "文件夹";
        } else if (target instanceof NetDiskFileModel) {
            title = "文件";
        }
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new CustomDialog(context, R.style.CustomerDialog);
            dialog.show();
            dialog.setTitle(context.getString(R.string.disk_delete_title, title));
            dialog.setMessage(context.getString(R.string.disk_delete_sub_title, title));
            dialog.setButtons("确定", "取消");
            dialog.setClickPositionListener(new CustomDialog.ClickPositionListener() {
                @Override
                public void onPositionClicked(CustomDialog.ClickPosition position) {
                    // Only the RIGHT position deletes and other positions do nothing here; with a
                    // null listener, confirming does nothing either.
                    if (position == CustomDialog.ClickPosition.RIGHT) {
                        Logger.info("DeleteAccess", "删除");
                        if (listener != null) {
                            listener.onDelete(target);
                        }
                    }
                }
            });
        }
    }
}
