/*
 * Previews a file. Editable net-disk files go to NDFileEditActivity, and every other target is
 * wrapped in a single-file list tagged FileSource.NET_DISK and handed to FilePreviewHelper.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;

public class PreviewAction extends DiskActionItem implements ActionHandler {
    public PreviewAction(Context context, Object target) {
        super(context, target, "预览");
    }

    @Override
    public void execute(Object target) {
        if (target instanceof NetDiskFileModel) {
            //可编辑的网盘文件，跳转到编辑页进行预览
            if (((NetDiskFileModel) target).editable) {
                NDFileEditActivity.launch(context, (NetDiskFileModel) target);
                return;
            }
        }
        // The early return keeps editable files off this path. Any target reaching here must be a
        // CommonFileModel, or the cast throws ClassCastException.
        FilePreviewHelper.preview(context, FileListBuilder
                .create()
                .addFile(((CommonFileModel) target))
                .setSource(FileSource.NET_DISK));
    }
}
