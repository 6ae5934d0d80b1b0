/*
 * Turns one folder, net-disk file or common file into a list of action sheet items and shows them
 * in a fresh ActionSheetDialog titled with the item's name. Each show method checks the model's
 * access flags and, for folders, level, type and creator against the signed-in user. It then
 * builds one DiskActionItem subclass per allowed action and collects each one's item in the order
 * it is added, which is the order shown. The shared ActionListener is handed to the delete and
 * top-mark actions so their results reach the menu's owner. Each show method closes any sheet
 * still open from an earlier call before replacing the dialog field.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.ActionListener;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.CopyAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.DeleteAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.MoveAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.OnlineEditAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.PermissionSettingAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.PreviewAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.RenameAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.SaveToKnowledgeAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.SaveToLocalAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.SendMessageAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.TopMarkAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.ViewAuthorityAction;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the action sheet for one folder or file, adding only the actions the item's access flags
 * and level allow. A new dialog is built on each call.
 */
public class DiskOperationMenu {
    /**
     * Holds the latest sheet shown, kept so dismiss() and the next show call can close it.
     */
    private ActionSheetDialog dialog;
    private Context context;
    /**
     * Passed unchanged into DeleteAction and TopMarkAction; it is not checked for null here.
     */
    private ActionListener listener;

    public DiskOperationMenu(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null model shows nothing and leaves any sheet already open as it is.
     */
    public void showFolderMenu(FolderModel folderModel) {
        if (folderModel != null) {
            Logger.debug("net_disk", folderModel.toString());
            List<ActionSheetItem> actionSheetItems = new ArrayList<>();
            // The view-authority entry is offered only at level <= 1. It is hidden from the
            // creator, except when creatorIdInfo is null or the folder id is "0", where it is
            // always added. For example, a level 1 folder with id "0" whose creator is the current
            // user still gets it, while id "5" with the same creator does not.
            if (folderModel.level <= 1) {
                //创建者本人不显示
                if (folderModel.creatorIdInfo != null && !TextUtils.equals("0", folderModel.id)) {
                    if (!TextUtils.equals(folderModel.creatorIdInfo.id, Account.getInstance().getUserId())) {
                        ViewAuthorityAction viewAuthorityAction = new ViewAuthorityAction(context, folderModel);
                        actionSheetItems.add(viewAuthorityAction.item);
                    }
                } else {
                    ViewAuthorityAction viewAuthorityAction = new ViewAuthorityAction(context, folderModel);
                    actionSheetItems.add(viewAuthorityAction.item);
                }
            }
            // Permission setting needs both the SETTING flag and level <= 1, so a level 2 folder
            // with SETTING gets no entry.
            if (folderModel.hasAccess(Access.SETTING) && folderModel.level <= 1) {
                PermissionSettingAction permissionSettingAction = new PermissionSettingAction(context, folderModel);
                actionSheetItems.add(permissionSettingAction.item);
            }
            if (folderModel.hasAccess(Access.COPY)) {
                CopyAction copyAction = new CopyAction(context, folderModel);
                actionSheetItems.add(copyAction.item);
            }
            if (folderModel.hasAccess(Access.MOVE)) {
                MoveAction moveAction = new MoveAction(context, folderModel);
                actionSheetItems.add(moveAction.item);
            }
            // Deeper folders (level > 1) get rename whenever RENAME is set. At level <= 1 it also
            // needs a known creator who is not the current user, and unlike view authority there
            // is no exception for id "0" or a null creator.
            if (folderModel.hasAccess(Access.RENAME)) {
                if (folderModel.level > 1) {
                    RenameAction renameAction = new RenameAction(context, folderModel);
                    actionSheetItems.add(renameAction.item);
                } else {
                    if (folderModel.level <= 1) {//创建者本人不显示
                        if (folderModel.creatorIdInfo != null) {
                            if (!TextUtils.equals(folderModel.creatorIdInfo.id, Account.getInstance().getUserId())) {
                                RenameAction renameAction = new RenameAction(context, folderModel);
                                actionSheetItems.add(renameAction.item);
                            }
                        }
                    }
                }
            }
            if (folderModel.hasAccess(Access.DELETE)) {
                DeleteAction deleteAction = new DeleteAction(context, folderModel, listener);
                actionSheetItems.add(deleteAction.item);
            }
            // The top-mark entry is offered only for level <= 1 folders whose type is not "2". Its
            // label flips with topMarked, but the same onTop callback runs for both labels.
            if (folderModel.level <= 1) {
                if (!TextUtils.equals("2", folderModel.type)) {
                    if (folderModel.topMarked) {
                        TopMarkAction topMarkAction = new TopMarkAction(context, folderModel, "取消置顶文件夹", listener);
                        actionSheetItems.add(topMarkAction.item);
                    } else {
                        TopMarkAction topMarkAction = new TopMarkAction(context, folderModel, "置顶文件夹", listener);
                        actionSheetItems.add(topMarkAction.item);
                    }
                }
            }
            // The dialog is rebuilt on each call, so it always shows the item list and title of
            // the model passed.
            dismiss();
            dialog = new ActionSheetDialog(context, actionSheetItems, folderModel.name);
            dialog.show();
        }
    }

    /**
     * Entries come from access flags alone, with no level or creator checks as there are for
     * folders; null shows nothing.
     */
    public void showFileMenu(NetDiskFileModel fileModel) {
        if (fileModel != null) {
            Logger.debug("netdisk", fileModel.toString());
            List<ActionSheetItem> actionSheetItems = new ArrayList<>();
            // DOWNLOAD gates both save-to-local and send-as-message, and send is also dropped for
            // editable files, so an editable file with only DOWNLOAD shows one entry.
            if (fileModel.hasAccess(Access.DOWNLOAD)) {
                if (!fileModel.editable) {
                    SendMessageAction sendMessageAction = new SendMessageAction(context, fileModel);
                    actionSheetItems.add(sendMessageAction.item);
                }
                SaveToLocalAction saveToLocalAction = new SaveToLocalAction(context, fileModel);
                actionSheetItems.add(saveToLocalAction.item);
            }
            if (fileModel.hasAccess(Access.PREVIEW)) {
                PreviewAction previewAction = new PreviewAction(context, fileModel);
                actionSheetItems.add(previewAction.item);
            }
            if (fileModel.hasAccess(Access.COPY)) {
                CopyAction copyAction = new CopyAction(context, fileModel);
                actionSheetItems.add(copyAction.item);
            }
            if (fileModel.hasAccess(Access.MOVE)) {
                MoveAction moveAction = new MoveAction(context, fileModel);
                actionSheetItems.add(moveAction.item);
            }
            if (fileModel.hasAccess(Access.RENAME)) {
                RenameAction renameAction = new RenameAction(context, fileModel);
                actionSheetItems.add(renameAction.item);
            }
            if (fileModel.hasAccess(Access.DELETE)) {
                DeleteAction deleteAction = new DeleteAction(context, fileModel, listener);
                actionSheetItems.add(deleteAction.item);
            }

            // EDIT adds online edit even when the editable flag is false; OnlineEditAction then
            // shows a toast instead of opening the editor.
            if (fileModel.hasAccess(Access.EDIT)) {
                OnlineEditAction onlineEditAction = new OnlineEditAction(context, fileModel);
                actionSheetItems.add(onlineEditAction.item);
            }
            dismiss();
            dialog = new ActionSheetDialog(context, actionSheetItems, fileModel.name);
            dialog.show();
        }
    }

    /**
     * No access flags are checked here: save-to-local and save-to-knowledge are always offered,
     * and send only when the file is not editable.
     */
    public void showCommonFileMenu(CommonFileModel fileModel) {
        if (fileModel != null) {
            List<ActionSheetItem> actionSheetItems = new ArrayList<>();
            // This action is built first but added last, so save-to-knowledge ends up at the
            // bottom of the sheet.
            SaveToKnowledgeAction saveToKnowledgeAction = new SaveToKnowledgeAction(context, fileModel);
            if (!fileModel.editable) {
                SendMessageAction sendMessageAction = new SendMessageAction(context, fileModel);
                actionSheetItems.add(sendMessageAction.item);
            }
            SaveToLocalAction saveToLocalAction = new SaveToLocalAction(context, fileModel);
            actionSheetItems.add(saveToLocalAction.item);
            actionSheetItems.add(saveToKnowledgeAction.item);
            dismiss();
            dialog = new ActionSheetDialog(context, actionSheetItems, fileModel.name);
            dialog.show();
        }
    }

    /**
     * Does nothing when no sheet was ever shown or the last one is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
