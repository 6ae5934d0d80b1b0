/*
 * Shows a copy/delete popup when a comment row in a list is long-pressed, and carries out the
 * chosen action. onItemLongClick builds the menu from who wrote the comment and whether it has
 * text. Choosing delete goes through showDeleteConfirm and then requestDelete, which calls the
 * server. On success, or on error code 40012, removeComment drops the comment from the list, saves
 * the rest to WorkDetailsDao and passes a copy to the OnCommentsChangeListener. The list given to
 * the constructor is the same object that gets changed, so the caller's list shrinks too.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表的长按listener
 */

public class CommentLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * Used for resources, toasts, the popup and dialogs; when it is a BaseActivity or RootActivity
     * it also shows and hides the wait indicator during deletion.
     */
    private Context context;
    /**
     * A single popup is reused for every long press; its items are cleared and rebuilt each time.
     */
    private PopupMenu popupMenu;
    private List<Comment> comments = new ArrayList<>();
    /**
     * Key under which the remaining comments are saved in, or deleted from, WorkDetailsDao.
     */
    private String objectId;
    /**
     * Parsed as an integer only to choose the noun shown in the delete confirmation.
     */
    private String objectType;

    public CommentLongClickListener(Context context, String objectId, String objectType, List<Comment> comments) {
        this.context = context;
        this.objectId = objectId;
        this.comments = comments;
        this.objectType = objectType;
        popupMenu = new PopupMenu(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Returning false leaves the long press unconsumed when the pressed view is itself a
        // TextView.
        if (view instanceof TextView) {
            return false;
        }
        final Comment comment = (Comment) parent.getAdapter().getItem(position);
        // Only rows of view type 0 get a menu; any other type is passed on unconsumed.
        int type = parent.getAdapter().getItemViewType(position);
        if (type != 0 || popupMenu == null) {
            return false;
        }
        // Without clearing, menu items from earlier presses would pile up in the reused popup.
        popupMenu.clearItems();
        //生成弹出的菜单，100: 复制，101: 删除
        if (comment.createdByIdInfo != null
                && TextUtils.equals(comment.createdByIdInfo.id, Account.getInstance().getUserId())) {
            // The author (creator id equal to the logged-in user's id) always gets delete, plus
            // copy when there is text, so a comment holding only files can still be deleted.
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addMenuItem(new MenuItem(100, context.getResources().getString(R.string.message_action_copy)));
                popupMenu.addMenuItem(new MenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            } else {
                popupMenu.addMenuItem(new MenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            }
        } else {
            // Other users can only copy; with no text there is nothing to offer, so the press is
            // consumed and no popup appears.
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addMenuItem(new MenuItem(100, context.getResources().getString(R.string.message_action_copy)));
            } else {
                return true;
            }

        }

        // The listener is replaced on every press so that it captures this press's comment and row
        // view.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(PopupMenu popupMenu, int itemId) {
                if (itemId == 101) {
                    showDeleteConfirm(comment);
                } else if (itemId == 100) {
                    // Copies the text as displayed in the row's comment_content view rather than
                    // comment.content; if the row has no such view, only a trace is logged.
                    TextView tv = (TextView) view.findViewById(R.id.comment_content);
                    if (tv != null) {
                        AndroidUtils.copyToClipboard(tv.getText().toString());
                    } else {
                        Logger.trace("CommentOptionListener", "something wrong when coping comment content to the clipboard");
                    }
                }
            }
        });
        // Returning true after showing the popup marks the long press as handled.
        popupMenu.showAboveAnchor(view);
        return true;
    }

    /**
     * Only the positive button leads to requestDelete. The noun formatted into ensure_delete_reply
     * is "评论" for a top-level comment (no replyToIdInfo) when objectType parses to 103 or 107, and
     * "回复" in every other case.
     */
    public void showDeleteConfirm(final Comment comment) {
        new MaterialDialog.Builder(context).content(
                String.format(context.getResources().getString(R.string.ensure_delete_reply),
                        (comment.replyToIdInfo == null && (103 == StringUtils.toInt(objectType) || 107 == StringUtils.toInt(objectType)))? "评论" : "回复"))
                .positiveText(context.getResources().getString(R.string.okay_action))
                .negativeText(context.getResources().getString(R.string.cancel_action))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        requestDelete(comment);
                    }
                }).build().show();
    }

    /**
     * Deletes the resource at path "comments/" plus the comment id. BaseActivity is checked before
     * RootActivity, so a context that is both shows only the dialog.
     */
    private void requestDelete(final Comment comment) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(context.getResources().getString(R.string.please_wait));
        } else if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        PelvaraRestClient.deleteWithJsonCallback(context, "comments/" + comment.id, null, null, new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                // The indicator is dismissed on both the error and success paths so that it never
                // stays up.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                } else if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                // For error code 40012 the already_delete message is shown and the comment is
                // removed locally, as on success. Any other error only shows the server's message
                // and keeps the comment.
                if ("40012".equals(errorCode)) {
                    Toast.makeText(context, R.string.already_delete, Toast.LENGTH_SHORT).show();
                    removeComment(comment);
                } else {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                } else if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                Toast.makeText(context, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                removeComment(comment);
            }
        });
    }

    /**
     * Removes the first element equal to comment. Once the list is empty, the stored detail is
     * deleted instead of saving an empty array; otherwise the remaining list is saved as JSON. The
     * listener gets a new ArrayList, so it cannot alter this list. Any exception, including one
     * from the DAO, is logged and swallowed, and then the listener is not called.
     */
    private void removeComment(Comment comment) {
        try {
            comments.remove(comment);
            if (comments.isEmpty()) {
                WorkDetailsDao.getInstance().deleteDetail(objectId, comment.objectType);
            } else {
                WorkDetailsDao.getInstance().updateComments(objectId, comment.objectType, JsonUtils.toJson(comments));
            }
            if (changeListener != null) {
                changeListener.onCommentsChanged(new ArrayList<>(this.comments));
            }
        } catch (Exception e) {
            Logger.log("CommentOptionListener", e.toString());
        }
    }
    /**
     * Optional; when it is unset, deletions still update the list and storage.
     */
    private OnCommentsChangeListener changeListener;
    public void setOnCommentsChangeListener(OnCommentsChangeListener onCommentsChangeListener) {
        this.changeListener = onCommentsChangeListener;
    }

    public interface OnCommentsChangeListener {
        void onCommentsChanged(List<Comment> comments);
    }
}
