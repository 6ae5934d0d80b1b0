/*
 * Shows a popup menu for one comment and, after a confirmed delete, removes it on the server and
 * in the local detail cache. showOptions saves the comment and a copy of the list, and these stay
 * in fields for later steps. A menu pick runs the clipboard copy or confirmDelete. Confirming the
 * dialog runs deleteComment, which calls removeLocally on success or on error code 40012.
 * removeLocally edits the saved list, writes it to WorkDetailsDao and passes a copy to the
 * listener, so the list it edits is the one saved by the latest showOptions call that got a
 * non-empty list.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.MenuItem;
import com.pelvara.app.oa.comment.PopupMenu;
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
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentOptionHelper {
    private Context context;
    private PopupMenu optionMenu;
    private Comment comment;
    private CommentListener listener;
    /**
     * Private copy of the comment list. It is replaced only when showOptions gets a non-empty
     * list, so a null or empty list keeps the previous copy.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private String objectId;
    private String objectType;

    public CommentOptionHelper(Context context, String objectId, String objectType) {
        this.context = context;
        this.objectId = objectId;
        this.objectType = objectType;
        // One menu is made here and reused; showOptions clears its items before adding new ones.
        this.optionMenu = new PopupMenu(context);
    }


    public void showOptions(final View anchor, final List<Comment> list, final Comment comment) {

        this.comment = comment;

        // Copies the list before the anchor check, so the list is saved even when no menu is
        // shown.
        if (!ListUtils.isListEmpty(list)) {
            comments.clear();
            comments.addAll(list);
        }

        // A TextView anchor shows no menu, and neither does a missing menu or comment.
        if (anchor instanceof TextView || optionMenu == null || this.comment == null) {
            return;
        }
        optionMenu.clearItems();
        // menu item ids: 100 = copy, 101 = delete
        if (comment.createdByIdInfo != null && comment.createdByIdInfo.id.equals(Account.getInstance().getUserId())) {
            if (!TextUtils.isEmpty(comment.content)) {
                optionMenu.addMenuItem(new MenuItem(100, context.getResources().getString(R.string.message_action_copy)));
                optionMenu.addMenuItem(new MenuItem(101, context.getResources().getString(R.string.message_action_delete)));

            } else {
                optionMenu.addMenuItem(new MenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            }
        } else {
            if (!TextUtils.isEmpty(comment.content)) {
                optionMenu.addMenuItem(new MenuItem(100, context.getResources().getString(R.string.message_action_copy)));
            } else {
                // No item applies, so no menu is shown for this call only.
                return;
            }
        }
        if (optionMenu != null) {
            // The listener is set again on each call, so it always uses this call's anchor and the
            // comment saved in the field.
            optionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemSelectedListener() {
                @Override
                public void onMenuItemSelected(PopupMenu menu, int id) {
                    if (id == 101) {
                        confirmDelete(CommentOptionHelper.this.comment);
                    } else if (id == 100) {
                        // Copies the text shown in the anchor's comment_content view, not
                        // comment.content.
                        TextView contentTV = (TextView) anchor.findViewById(R.id.comment_content);
                        if (contentTV != null) {
                            AndroidUtils.copyToClipboard(contentTV.getText().toString());
                        } else {
                            Logger.warn("CommentOptionListener", "something wrong when coping comment content to the clipboard");
                        }
                    }
                }
            });
            optionMenu.showAboveAnchor(anchor);
        }
    }

    /**
     * Public, so a caller can ask for a delete without the menu; the text shown in the dialog is
     * built from target and objectType.
     */
    public void confirmDelete(final Comment target) {
        String type = "回复";
        // The second label is used only for a comment with no replyToIdInfo when objectType
        // converts to 103 or 107; every other case keeps the first label.
        if (null == target.replyToIdInfo
                && (103 == StringUtils.toInt(objectType)
                || 107 == StringUtils.toInt(objectType))) {
            type = "评论";
        }

        // Only the positive button deletes. Cancelling or dismissing the dialog does nothing.
        new MaterialDialog.Builder(context)
                .content(String.format(context.getResources().getString(R.string.ensure_delete_reply), type))
                .positiveText(context.getResources().getString(R.string.okay_action))
                .negativeText(context.getResources().getString(R.string.cancel_action))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteComment(target);
                    }
                })

                .build().show();
    }

    private void deleteComment(final Comment target) {
        // The progress UI depends on the context type, and any other context shows none. Both
        // callbacks dismiss it with the same type check.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(context.getResources().getString(R.string.please_wait));
        } else if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }

        // Sends DELETE to comments/<id> with no params or body.
        PelvaraRestClient.deleteWithJsonCallback(context, "comments/" + target.id, null, null, new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String msg) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                } else if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                // Code 40012 is handled like success: the comment is removed locally, but with a
                // different toast. Any other error shows the server message and keeps the comment.
                if ("40012".equals(code)) {
                    Toast.makeText(context, com.pelvara.app.oa.R.string.already_delete, Toast.LENGTH_SHORT).show();
                    removeLocally(target);
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                } else if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                Toast.makeText(context, com.pelvara.app.oa.R.string.delete_ok, Toast.LENGTH_SHORT).show();
                removeLocally(target);
            }
        });
    }


    /**
     * Removes the comment with List.remove, which relies on Comment's equals. An empty result
     * deletes the cached detail; otherwise the remaining comments are saved as JSON. Any exception
     * from these steps is logged and not rethrown, and then the listener is not called.
     */
    private void removeLocally(Comment comment) {
        try {
            comments.remove(comment);
            if (comments.isEmpty()) {
                // Uses the removed comment's objectType, not the objectType given to the
                // constructor.
                WorkDetailsDao.getInstance().deleteDetail(objectId, comment.objectType);
            } else {
                WorkDetailsDao.getInstance().updateComments(objectId, comment.objectType, JsonUtils.toJson(comments));
            }
            if (listener != null) {
                // Passes a new list, so the listener cannot change the helper's own copy.
                listener.onCommentsChanged(new ArrayList<>(comments));
            }
        } catch (Exception e) {
            Logger.error("CommentOptionListener", e.toString());
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }


    public interface CommentListener {
        void onCommentsChanged(List<Comment> cs);
    }
}
