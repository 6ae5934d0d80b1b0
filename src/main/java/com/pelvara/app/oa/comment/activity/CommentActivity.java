/*
 * Screen for writing a comment, or a reply to an existing Comment, on an object identified by an
 * id string and a numeric flag. The static getIntent overloads pack these into extras, and
 * onCreate reads them back in readExtras before initViews sets the title, hint, attachment
 * buttons and reply preview from the flag and the reply target. The send menu item refuses an
 * empty submission; otherwise it calls the inherited loadBlacklistStatus. getApi builds the JSON body
 * from the fields read here plus the inherited attachmentContainer and selectedContactIds. On
 * success it reports through a toast and a ReferenceInfo event, sets RESULT_OK and finishes.
 */
package com.pelvara.app.oa.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.file.model.CommonFileModel;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseCreateActivity {

    public final static int FLAG_REPORT_COMMENT = 101;
    public final static int FLAG_ATTENDANCE_COMMENT = 102;
    public final static int FLAG_TASK_COMMENT = 103;
    public final static int FLAG_ANNOUNCEMENT_COMMENT = 104;
    public final static int FLAG_POST_COMMENT = 105;
    public final static int FLAG_ATTENDANCE_OUTSIDE_COMMENT = 106;
    public final static int FLAG_SCHEDULE_COMMENT = 107;
    public final static int FLAG_PROJECT_COMMENT = 602;
    public final static int FLAG_CRM_FOLLOW_COMMENT = 407;

    /**
     * Key for the list position extra; onSuccess reads it back into the ReferenceInfo and falls
     * back to -1 when it is absent.
     */
    public static final String INTENT_LIST_POSITION = ".position";

    public static final String INTENT_FLAG = "flag";
    public static final String INTENT_OBJECT_ID = "objectId";
    public static final String INTENT_COMMENT = "comment";

    public static final String FROM_PROJECT_TASK = "from_project_task";
    public static final String PROJECT_MEMBER = "project_member";
    public static final String INTENT_SCHEDULE_REPEAT = "_intent_schedule_repeat";
    protected String objectId;
    protected Comment replyComment;

    protected Activity activity;
    protected int commentFlag;
    protected EditText contentInput;
    protected boolean fromProjectTask;
    /**
     * Zero means no repeat value was passed; only a positive value is sent, as objectAt.
     */
    protected long scheduleRepeat = 0L;

    public static Intent getIntent(Context context, Comment comment, String otid, int flag) {
        Intent intent = new Intent(context, CommentActivity.class);
        // The Comment is stored as a Serializable extra and read back with getSerializableExtra; a
        // null comment makes this a plain comment instead of a reply.
        intent.putExtra(INTENT_COMMENT, comment);
        intent.putExtra(INTENT_OBJECT_ID, otid);
        intent.putExtra(INTENT_FLAG, flag);
        return intent;
    }

    public static Intent getIntent(Context context, Comment comment, String otid, int flag, boolean fromProjectTask, Long[] members) {
        Intent intent = getIntent(context, comment, otid, flag);
        intent.putExtra(FROM_PROJECT_TASK, fromProjectTask);
        // Intent extras take primitive long arrays, so the boxed member ids are unboxed here and
        // boxed again in readExtras.
        intent.putExtra(PROJECT_MEMBER, ListUtils.unboxLongArray(members));
        return intent;
    }

    /**
     * This overload stores no comment, so the screen always opens as a new comment rather than a
     * reply; it also adds the list position.
     */
    public static Intent getIntent(Context context, String otid, int flag, int position) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INTENT_OBJECT_ID, otid);
        intent.putExtra(INTENT_FLAG, flag);
        intent.putExtra(INTENT_LIST_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        activity = this;
        toggleSoftKeyboard();
        initToolbar2();

        // Must run before initViews, which branches on the commentFlag and replyComment fields
        // that readExtras fills from the intent.
        readExtras();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // The inflated item's title is replaced with the literal text for this screen's send
        // action.
        menu.findItem(R.id.next_step).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            AndroidUtils.hideKeyboard(this);
            // Text is trimmed, so whitespace alone counts as empty; any selected image or file is
            // enough to allow sending without text.
            if (TextUtils.isEmpty(contentInput.getText().toString().trim())
                    && attachmentContainer.getFiles().isEmpty()
                    && attachmentContainer.getPendingFiles().isEmpty()) {
                // The wording follows the same rule as the success toast: comment wording only
                // when there is no reply target and the flag is task or schedule, and reply
                // wording otherwise.
                if (replyComment != null) {
                    Toast.makeText(this,
                            getResources().getString(R.string.please_input_reply),
                            Toast.LENGTH_SHORT).show();
                } else if (FLAG_TASK_COMMENT == commentFlag || FLAG_SCHEDULE_COMMENT == commentFlag) {
                    Toast.makeText(this,
                            getResources().getString(R.string.please_input_comment),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.please_input_reply),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                loadBlacklistStatus();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initViews() {

        contentInput = (EditText) findViewById(R.id.report_content);
        // The limit 5000 is given both to the filter and to the message format, so the two numbers
        // must change together.
        contentInput.setFilters(new InputFilter[]{
                new LengthInputFilter(5000,
                        getString(R.string.comment_content_too_long, 5000))});

        attachmentView = findViewById(R.id.bottom_bar);
        // A reply target without creator info falls through to the flag checks below, like a new
        // comment.
        if (replyComment != null && replyComment.createdByIdInfo != null) {
            setTitle(R.string.reply);
            contentInput.setHint(getResources().getString(R.string.input_comment));
        } else if (FLAG_POST_COMMENT == commentFlag
                || FLAG_SCHEDULE_COMMENT == commentFlag
                || FLAG_ANNOUNCEMENT_COMMENT == commentFlag
                || FLAG_TASK_COMMENT == commentFlag) {
            setTitle(R.string.comment);
            contentInput.setHint(getResources().getString(R.string.input_comment));
        } else {
            setTitle(R.string.reply);
            contentInput.setHint(getResources().getString(R.string.input_replay));
        }

        ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        // bit flags choosing which attachment buttons the bottom bar offers
        if (FLAG_PROJECT_COMMENT == commentFlag
                || FLAG_SCHEDULE_COMMENT == commentFlag
                || FLAG_CRM_FOLLOW_COMMENT == commentFlag) {
            // The project, schedule and CRM follow flags get bit set 3; every other flag gets 7,
            // which adds the bit worth 4.
            setupAttachmentButtons(findViewById(R.id.bottom_bar), 3);
        } else {
            setupAttachmentButtons(findViewById(R.id.bottom_bar), 7);
        }

        bindInput(contentInput);
        addBottomView(attachmentContainer);
        // The ViewStub can be inflated only once, which holds because initViews runs only from
        // onCreate.
        if (replyComment != null) {
            ((ViewStub) findViewById(R.id.reply_to_layout)).inflate();
            RecyclerView mRvCommentRef = (RecyclerView) findViewById(R.id.rv_comment_ref);
            setupReplyList(replyComment, mRvCommentRef);
        }
    }

    @Override
    protected boolean isBlacklistCheckEnabled() {
        // Reads the flag straight from the intent, so the result does not depend on whether
        // readExtras has already run. An absent flag gives -1, which returns false.
        commentFlag = getIntent().getIntExtra(INTENT_FLAG, -1);
        return commentFlag == FLAG_TASK_COMMENT
                || commentFlag == FLAG_REPORT_COMMENT
                || commentFlag == FLAG_POST_COMMENT
                || commentFlag == FLAG_ATTENDANCE_OUTSIDE_COMMENT
                || commentFlag == FLAG_PROJECT_COMMENT;
    }

    /**
     * Despite its name, this only copies the intent extras into fields, and for project tasks it
     * resolves the member ids into contacts.
     */
    private void readExtras() {
        Intent intent = getIntent();
        commentFlag = intent.getIntExtra(INTENT_FLAG, -1);
        objectId = intent.getStringExtra(INTENT_OBJECT_ID);

        this.replyComment = (Comment) intent.getSerializableExtra(INTENT_COMMENT);
        this.fromProjectTask = getIntent().getBooleanExtra(FROM_PROJECT_TASK, false);
        scheduleRepeat = intent.getLongExtra(INTENT_SCHEDULE_REPEAT, 0L);
        if (fromProjectTask) {
            // Contacts are looked up only for a project task with a non-empty member list;
            // otherwise sourceContacts is left as it was.
            Long[] ids = ListUtils.boxLongArray(intent.getLongArrayExtra(PROJECT_MEMBER));
            if (ids != null && ids.length > 0)
                sourceContacts = ContactManager.getInstance().getContacts(Arrays.asList(ids));
        }
    }

    @Override
    protected RequestConfig getApi() {
        // The progress state, content and dialog are set before the body is built; onFinish below
        // undoes the progress state and dialog whether the request fails or succeeds.
        setInProgress(true);
        removeUnmatchedContacts(contentInput.getText().toString());
        showDialog();
        JSONObject body = new JSONObject();
        try {
            body.put("objectId", objectId);
            body.put("objectType", commentFlag);
            if (replyComment != null) {
                body.put("commentToId", replyComment.id);
                // org.json removes a key when its value is put as null, so replyToId is omitted
                // when the reply target has no creator info.
                body.put("replyToId", replyComment.createdByIdInfo != null
                        ? replyComment.createdByIdInfo.id : null);
            }
            body.put("content", contentInput.getText().toString());

            JSONArray jsonArray = new JSONArray();
            // The array is added only when the id list is non-null; an empty list still sends an
            // empty array.
            if (attachmentContainer.getFileUris() != null) {
                // The loop variable shadows the objectId field, so inside the loop it is an
                // attachment id, not the commented object's id.
                for (String objectId : attachmentContainer.getFileUris()) {
                    jsonArray.put(objectId);
                }
                body.put("attachments", jsonArray);
            }

            JSONArray jsonArr = new JSONArray();
            if (attachmentContainer.getUploadedPendingFiles() != null) {
                for (CommonFileModel fileModel : attachmentContainer.getUploadedPendingFiles()) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", fileModel.id);
                    // Every uploaded file is sent with the fixed version string 1, whatever the
                    // file model holds.
                    obj.put("version", "1");
                    obj.put("name", fileModel.name);
                    obj.put("type", fileModel.type);
                    obj.put("length", fileModel.length);
                    obj.put("createdAt", fileModel.createdAt);
                    obj.put("url", fileModel.url);
                    jsonArr.put(obj);
                }
                body.put("newAttachments", jsonArr);
            }

            if (selectedContactIds != null) {
                // Both mention lists come from the same selected ids, split into user ids and org
                // ids by the Contact helpers.
                body.put("atUser", Contact.buildUserJsonIds(selectedContactIds));
                body.put("atGroup", Contact.buildOrgJsonIds(selectedContactIds));
            }
            if (scheduleRepeat > 0L) {
                body.put("objectAt", scheduleRepeat);
            }
        } catch (JSONException e) {
            // On a JSONException the error is only logged, and the request is still built with
            // whatever keys were put before the failure.
            Logger.printStackIfErrorEnabled(e);
        }

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTag(this)
                .setType(2)
                .setUrl("comments")
                .setJsonBody(body.toString())
                .setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String msg) {
                        Toast.makeText(CommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        if (replyComment != null) {
                            Toast.makeText(CommentActivity.this,
                                    "回复成功", Toast.LENGTH_SHORT).show();
                        } else if (FLAG_TASK_COMMENT == commentFlag
                                || FLAG_SCHEDULE_COMMENT == commentFlag) {
                            Toast.makeText(CommentActivity.this,
                                    "评论成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CommentActivity.this,
                                    "回复成功", Toast.LENGTH_SHORT).show();
                        }
                        // -1 when the caller used an overload without a position.
                        int position = getIntent().getIntExtra(INTENT_LIST_POSITION, -1);
                        ReferenceInfo event = new ReferenceInfo(objectId, position);
                        event.updateTime = 1L;
                        event.count = 3;
                        // The comment flag is carried twice, as text in description and as the int
                        // size.
                        event.description = String.valueOf(commentFlag);
                        event.size = commentFlag;
                        de.greenrobot.event.EventBus.getDefault().post(event);
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setInProgress(false);
                    }
                });
        return requestConfig;
    }

    /**
     * Shows the replied-to comment in a grid of 100 spans, where item type 4 takes 17 spans and all
     * other types use the span sizes of CommentReferenceSpanSizeLookUp.
     */
    private void setupReplyList(Comment comment, RecyclerView rvCommentRef) {
        CommentReferenceAdapter mRefAdapter = new CommentReferenceAdapter(activity, comment);
        CommentReferenceGridLayoutManager layoutManager = new CommentReferenceGridLayoutManager(activity, 100);
        // Auto-measure lets the RecyclerView wrap its content height inside the inflated reply
        // layout.
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(mRefAdapter.getItems()) {
            @Override
            protected int getSpanSizeByType(int type) {

                if (type == 4) {
                    return 17;
                }
                return super.getSpanSizeByType(type);
            }
        });

        rvCommentRef.setLayoutManager(layoutManager);
        rvCommentRef.setAdapter(mRefAdapter);
        rvCommentRef.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard that onCreate toggled when the screen leaves the foreground.
        AndroidUtils.hideKeyboard(this);
    }

    public static class Params implements Parcelable {
        int type;
        int position;
        long timestamp;
        long[] memberIds;
        Comment comment;

        /**
         * Fields are read in exactly the order writeToParcel writes them: int, int, long, long
         * array, Serializable. Changing one order without the other corrupts every later field.
         */
        protected Params(Parcel parcel) {
            type = parcel.readInt();
            position = parcel.readInt();
            timestamp = parcel.readLong();
            // writeLongArray writes a null array as length -1, and createLongArray returns null
            // for it, so a null memberIds survives the round trip.
            memberIds = parcel.createLongArray();
            comment = (Comment) parcel.readSerializable();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(position);
            dest.writeLong(timestamp);
            dest.writeLongArray(memberIds);
            dest.writeSerializable(comment);
        }

        //序列化
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            // Delegates to parseParams, which calls the protected parcel constructor.
            @Override
            public Params createFromParcel(Parcel in) {
                return parseParams(in);
            }

            @Override
            public Params[] newArray(int size) {
                return newParamsArray(size);
            }

            public Params parseParams(Parcel in) {
                return new Params(in);
            }

            public Params[] newParamsArray(int size) {
                return new Params[size];
            }
        };
    }
}
