/*
 * Passes a folder with a non-null id to ActionListener.onTop, and shows a "状态异常" toast for
 * anything else. The caller supplies the label, so one class serves both pinning and unpinning.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class TopMarkAction extends DiskActionItem implements ActionHandler {
    private ActionListener listener;

    public TopMarkAction(Context context, Object target, String name, ActionListener listener) {
        super(context, target, name);
        this.listener = listener;
    }

    @Override
    public void execute(Object target) {
        if (target instanceof FolderModel && ((FolderModel) target).id != null) {
            listener.onTop(target);
        } else {
            Toast.makeText(context, "状态异常", Toast.LENGTH_SHORT).show();
        }
    }
}
