/*
 * Wraps a common file in a one-element list and calls NetDiskNavigator.chooseFolderAndFiles with
 * an empty first list and that list second; targets that are not a CommonFileModel do nothing.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class SaveToKnowledgeAction extends DiskActionItem implements ActionHandler {

    public SaveToKnowledgeAction(Context context, Object target) {
        super(context, target, "保存到知识库");
    }

    @Override
    public void execute(Object target) {
        if (target instanceof CommonFileModel) {
            List<CommonFileModel> moveFolders = new ArrayList<CommonFileModel>();
            moveFolders.add(((CommonFileModel) target));
            NetDiskNavigator.getInstance().chooseFolderAndFiles(context, new ArrayList<>(), moveFolders);
        }
    }

}
