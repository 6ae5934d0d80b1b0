/*
 * Sends a follow-record comment through CrmCommentApi instead of the base CommentActivity request
 * path. getIntent reuses the parent's intent setup and only swaps the target class. getApi gathers
 * the form state inherited from CommentActivity, shows a dialog while the call runs, and closes
 * the screen once the call succeeds.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CrmCommentApi;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.lib.sdk.net.http.RequestConfig;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class CreateFollowRecordCommentActivity extends CommentActivity {
    public static Intent getIntent(Context context, Comment inComment, String content) {
        // The parent builds the intent with the comment, content and the value 407, then setClass
        // below redirects it, so this subclass opens with whatever the parent put in it.
        Intent intent = CommentActivity.getIntent(context, inComment, content, 407);
        intent.setClass(context, CreateFollowRecordCommentActivity.class);
        return intent;
    }

    // The comment is sent through the CRM API here, so no request config is handed back.
    @Override
    protected RequestConfig getApi() {
        Comment comment = new Comment();
        comment.objectId = objectId;
        comment.objectType = String.valueOf(commentFlag);
        // Without a reply target both reply fields stay unset on the new comment.
        if (replyComment != null) {
            comment.replyToIdInfo = replyComment.createdByIdInfo;
            comment.commentToId = replyComment.id;
        }
        comment.content = contentInput.getText().toString();
        // The raw casts assume the container hands back ArrayList instances; any other List type
        // throws ClassCastException here.
        comment.attachments = (ArrayList) attachmentContainer.getFileUris();
        comment.newAttachments = (ArrayList) attachmentContainer.getPendingFiles();

        showDialog();
        CrmCommentApi.createComment(this, comment, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissDialog();
                Toast.makeText(CreateFollowRecordCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                // The change event is posted before finish so other subscribers can refresh.
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                setResult(RESULT_OK, null);
                finish();
            }

            @Override
            public void onError(String error) {
                // On error the screen stays open and nothing is cleared, so the user can send
                // again.
                dismissDialog();
                Toast.makeText(CreateFollowRecordCommentActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }
}
