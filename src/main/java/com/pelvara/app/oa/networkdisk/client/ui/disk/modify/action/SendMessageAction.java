/*
 * Forwards a file through chat. It stores the file and forwardType 2 on the MessageAction
 * singleton, then opens ContactBookActivity as a single-select picker titled "选择联系人", seeded with
 * the visible chat ids.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;

public class SendMessageAction extends DiskActionItem {
    public SendMessageAction(Context context, CommonFileModel target) {
        super(context, target,
                context.getString(R.string.folder_actionsheet_sendmessage));
    }

    @Override
    public void execute(Object target) {
        if (target instanceof CommonFileModel) {
            // The file is not passed to ContactBookActivity directly, so it travels through these
            // shared singleton fields, which stay set after this call.
            MessageAction.getInstance().forwardType = 2;
            MessageAction.getInstance().forwardFile = (CommonFileModel) target;
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            ContactBookActivity.runActivity(context, param, false);
        }
    }
}
