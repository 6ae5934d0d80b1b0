/*
 * Create-form base that hands attachment picking, @-mention selection and uploading to an
 * AttachmentManager (presenter) and to an AttachmentUploader built on it. onCreate registers this
 * activity as the presenter's listener, can fire a blacklist lookup that sets the presenter's
 * exclude-self flag, and attaches a vote taken from the intent. Activity results and permission
 * results are forwarded to the presenter, which is unregistered in onDestroy. When the uploader
 * reports completion, the inner QueueCallback calls sendRequest, which executes the RequestConfig
 * a subclass returns from buildRequest.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.AttachmentManager;
import com.pelvara.app.oa.core.AttachmentUploader;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.Contact;

import java.util.List;

public class BaseCreateActivity2 extends BaseActivity
        implements AttachmentManager.OnAttachChangeListener {
    public static final String INTENT_RELATED = "intent_related";
    protected AttachmentManager presenter;
    protected AttachmentUploader uploadManager;
    protected BasicDetailModel.ElementsObject elements;
    protected TextView inputView;
    protected int pendingRequests;
    protected boolean blacklistChecked;
    protected boolean inProgress = false;
    protected boolean requestPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        presenter = new AttachmentManager(this);
        // Built after the presenter because it takes it; its callbacks lead back into this
        // activity's queue hooks and sendRequest.
        uploadManager = new QueueCallback(presenter);
        presenter.setListener(this);
        // Off by default. The lookup is asynchronous, so the exclude-self flag is set only once
        // the response arrives.
        if (isBlacklistCheckEnabled()) loadBlacklistStatus();
        elements = new BasicDetailModel.ElementsObject();

        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("votingId"))) {
            VoteModel voteModel = new VoteModel(intent.getStringExtra("votingId"), intent.getStringExtra("votingTitle"));
            presenter.addVote(voteModel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewGroup contentView = ((ViewGroup) getWindow().findViewById(android.R.id.content));
        View child = contentView.getChildAt(0);

        if (child != null) {
            child.setFitsSystemWindows(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base teardown.
        presenter.unregister();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that picker results started by the presenter reach it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region upload
    protected boolean isBlacklistCheckEnabled() {
        return false;
    }

    private void loadBlacklistStatus() {
        // Queries the blacklist path for the current user id. Only onSuccess is handled, and a
        // null data body counts as not present.
        PelvaraRestClient.getWithJsonCallback(this, "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null, new ResponseCallback<WbgResponse<AttachmentChooseActivity.BlacklistResult>>() {
            @Override
            public void onSuccess(WbgResponse<AttachmentChooseActivity.BlacklistResult> response) {
                boolean exists = response.data != null && response.data.exists;
                presenter.setExcludeSelf(exists);
            }
        });
    }

    protected void prepareAttachmentQueue(@NonNull QiniuUploader.UploadQueue queue) {

    }

    protected void prepareImageQueue(@NonNull QiniuUploader.UploadQueue queue) {

    }

    private void sendRequest() {
        // Being offline and having requestPending set both give the same network-unavailable toast
        // and send nothing.
        if (!NetworkUtils.isNetworkConnected() || requestPending) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            PelvaraRestClient.execute(buildRequest());
        }
    }

    protected @Nullable
    RequestConfig buildRequest() {
        return null;
    }

    protected void bindInput(View v) {
        this.inputView = (TextView) v;

        // Same 4-flag gate as the older base, but it needs no notify_button and asks the presenter
        // to open the picker directly.
        if (presenter.hasFlag(4)
                && this.inputView instanceof EditText) {
            ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a single typed '@' opens the picker; a pasted block containing '@' does
                    // not.
                    if (count == 1 && s.charAt(start) == '@') {
                        presenter.selectAtUsers();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
    //endregion

    //region view binding

    /**
     * 添加附件存放button到bottom layout
     */
    protected void addBottomView(ViewGroup bottomLayout) {
        if (bottomLayout != null) {
            bottomLayout.addView(presenter.getAttachmentView());
        }
    }

    protected void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }


    @Override
    public void onAtUsers(List<Contact> users) {
        // Same cursor handling as onContactsSelected in BaseCreateActivity: an '@' just before the
        // cursor is replaced by the names, and empty names change nothing.
        final Editable text = inputView.getEditableText();
        final String names = presenter.buildUserNames(users);
        if (TextUtils.isEmpty(names)) return;
        int cursorPos = inputView.getSelectionStart();
        if (cursorPos > 0 && text.charAt(cursorPos - 1) == '@') {
            text.delete(cursorPos - 1, cursorPos);
            --cursorPos;
        }
        text.insert(cursorPos, names);
    }

    /**
     * Empty defaults for subclasses to override; the same holds for the two callbacks below.
     */
    @Override
    public void onFilesChange() {

    }

    @Override
    public void onImagesChange() {

    }

    @Override
    public void onVoteChange() {

    }

    @Override
    public void onBackPressed() {
        // Cancels any running upload straight away, with no confirmation, before leaving.
        uploadManager.cancelUpload();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimUtils.getAnimResId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, AnimUtils.getAnimResId("push_right_out"));
    }

    //endregion

    class QueueCallback extends AttachmentUploader {

        public QueueCallback(AttachmentManager presenter) {
            super(presenter);
        }

        @Override
        public void onUploadComplete() {
            sendRequest();
        }

        @Override
        public void prepareFiles(QiniuUploader.UploadQueue queue) {
            // prepareFiles leads to prepareAttachmentQueue, while prepareAttachments below leads
            // to prepareImageQueue.
            prepareAttachmentQueue(queue);
        }

        @Override
        public void prepareAttachments(QiniuUploader.UploadQueue queue) {
            prepareImageQueue(queue);
        }
    }
}
