/*
 * Composes and sends a share post with text, a required recipient scope picked from the contact
 * book, attachments, votes and tags. It can also save the post as a new draft or update an
 * existing one. It opens through the runActivity overloads, through a deep link carrying "toids"
 * and questionnaire extras, or with text from another app under "share_form_other_app". Send and
 * save both set pendingRequests and then call uploadManager.upload(); buildRequest reads
 * pendingRequests to build the publish, create-draft or update-draft request. blacklistChecked
 * records that the screen edits an existing draft, and it changes how restore, back press and a
 * successful send behave.
 */
package com.pelvara.app.oa.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity2;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;
import com.pelvara.app.oa.draft.DraftActionListener;
import com.pelvara.app.oa.draft.DraftHelper;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.ContactSpanHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as a deeplinkdispatch target. onCreate handles the deep link extras only when
 * "is_deep_link_flag" is true.
 */
@DeepLink("qywzk://share/create")
public class ShareActivity extends BaseCreateActivity2 implements View.OnClickListener {

    private Context context;
    private ScrollView scrollView;
    private MultiLineEditableItemView contentInput;
    private CommonItemView scopeItem;
    /**
     * A working copy handed to the contact picker as its preselection, so scopeIds itself changes
     * only in the picker's callback.
     */
    private ArrayList<Long> tempScopeIds = new ArrayList<>();
    private ArrayList<Long> scopeIds = new ArrayList<>();
    /**
     * Null for a new share; set by restoreDraft. Used to update and delete the draft.
     */
    private String draftId;
    private boolean fromOtherApp;
    private LabelView labelView;
    private BottomBarView bottomBar;

    /**
     * Delegates with an empty Bundle, so onCreate still finds extras to read "from_draft" from.
     */
    public static void runActivity(Context context) {
        runActivity(context,new Bundle());
    }
    public static void runActivity(Context context,Bundle bundle) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The "from_draft" flag set here is what onCreate stores in blacklistChecked.
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("from_draft", true);
        intent.putExtra("draft", draftModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        enableTouchHideKeyboard();
        context = this;

        // True only when the draft overload started the screen. It then triggers restoreDraft, the
        // draft-change dialog on back, and deletion of the draft after a successful send.
        blacklistChecked = getIntent().getExtras().getBoolean("from_draft");
        // Must be set before initViews, which reads fromOtherApp to prefill the content.
        if (getIntent().getStringExtra("share_form_other_app") != null) {
            fromOtherApp = true;
        }
        initToolbar2();
        initViews();
        presenter.addFlags(4);
        bottomBar.attachTo(presenter);
        ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        bindInput(contentInput.getEditableView());

        addBottomView(attachmentContainer);
        if (attachmentContainer != null) {
            View progressView = presenter.createView(attachmentContainer);
            attachmentContainer.addView(progressView);
        }
        // Runs after initViews so the views exist, and before the deep link block, so deep link
        // ids are appended to the restored scope.
        if (blacklistChecked) {
            restoreDraft();
        }
        //判断是否来自deeplink
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            // Appends the deep link's ids to any existing scope instead of replacing it, then
            // refreshes the scope row's text.
            scopeIds.addAll(Contact.toIds(getIntent().getStringExtra("toids")));
            scopeItem.setContent(Contact.buildIdsString(scopeIds));
            //设置问卷
            String questionnaireId = getIntent().getStringExtra("questionnaireId");
            if (questionnaireId != null) {
                // A vote is added only for a non-empty questionnaire id; a present but empty id is
                // ignored.
                if (!TextUtils.isEmpty(questionnaireId)) {
                    presenter.addVote(new VoteModel(questionnaireId, getIntent().getStringExtra("questionnaireTitle")));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set here rather than in the menu resource, so the title is applied every time the menu
        // is prepared.
        menu.findItem(R.id.next_step).setTitle("发送");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.next_step) {
            // Nothing is uploaded or sent unless the scope and content checks pass.
            if (checkInput()) {
                // pendingRequests picks the request built in buildRequest: 0 publishes, 1
                // creates a draft, 2 updates a draft.
                pendingRequests = 0;
                uploadManager.upload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the form from the "draft" extra. It restores attachments, content with @-mention
     * names rendered in the reply colour, scope, the receipt flag, votes, mentioned users, and
     * tags when the label view is visible. A null draft leaves the form as it is.
     */
    private void restoreDraft() {
        DraftModel draftModel = (DraftModel) getIntent().getExtras().getSerializable("draft");
        if (draftModel != null) {
            draftId = draftModel.id;
            if (draftModel.attachments != null) {
                presenter.setFiles(draftModel.attachments);
            }
            if (draftModel.newAttachments != null) {
                presenter.removeFiles(draftModel.newAttachments);
            }
            if (!TextUtils.isEmpty(draftModel.content)) {
                contentInput.setContent(ContactSpanHelper.appendContactNames(context, getResources().getColor(R.color.replay_to_color), draftModel.content,
                        draftModel.atUser, draftModel.atGroup));
                // Puts the cursor after the restored text.
                contentInput.setSelection(contentInput.getContent().length());
            }
            // User and group scope ids are merged into one list because scopeIds holds both kinds.
            ArrayList<Long> contactIds = new ArrayList<>();
            if (draftModel.userScope != null && !draftModel.userScope.isEmpty()) {
                contactIds.addAll(draftModel.userScope);
            }
            if (draftModel.groupScope != null && !draftModel.groupScope.isEmpty()) {
                contactIds.addAll(draftModel.groupScope);
            }
            // Clearing first makes the draft's scope replace, not extend, any scope already
            // present.
            scopeIds.clear();
            scopeIds.addAll(contactIds);
            scopeItem.setContent(Contact.buildIdsString(scopeIds));
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                // Only "1" turns multi-select on; any other non-empty value turns it off, and an
                // empty value leaves it unchanged.
                presenter.setMultiSelect(draftModel.receiptRequired.equals("1"));
            }
            if (draftModel.elementsObject != null) {
                presenter.setVotes(draftModel.elementsObject.getVotes());
            }
            presenter.addUsers(draftModel.atUser);
            // Tags are restored only when the label view is shown.
            if(labelView.getVisibility() == View.VISIBLE){
                labelView.setDataList(draftModel.tagList);
            }

        }
    }

    @Override
    protected boolean isBlacklistCheckEnabled() {
        return true;
    }

    /**
     * Binds views and sets the length filter; runs during onCreate.
     */
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contentInput = (MultiLineEditableItemView) findViewById(R.id.item_content);
        // Caps the content at 5000 characters through LengthInputFilter, which is given the
        // too_much_words message.
        contentInput.setInputFilter(new InputFilter[] {new LengthInputFilter(5000, getString(R.string.too_much_words))});
        contentInput.getFocus();
        setTitle(R.string.share_title);
        // Re-runs onPrepareOptionsMenu so the send title is applied.
        invalidateOptionsMenu();
        scopeItem = (CommonItemView) findViewById(R.id.item_scope);
        scopeItem.setOnClickListener(this);
        if (fromOtherApp) {
            contentInput.setContent(getIntent().getStringExtra("share_form_other_app"));
        }
        labelView = (LabelView)findViewById(R.id.label_view);
        labelView.setEditable(true);
        bottomBar = (BottomBarView)findViewById(R.id.bottom_bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_scope:
                // Seeds the picker with the current scope. The callback replaces scopeIds with the
                // chosen ids, refreshes the row text and returns true.
                tempScopeIds.clear();
                tempScopeIds.addAll(scopeIds);
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(context.getResources().getString(R.string.select_title),
                        tempScopeIds, new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> ids, int type) {
                                scopeIds.clear();
                                scopeIds.addAll(ids);
                                scopeItem.setContent(Contact.buildIdsString(scopeIds));
                                return true;
                            }
                        });
                // In multi-select mode, the organization's own id is excluded from the picker.
                if (presenter.isMultiSelect()) {
                    param.excludeIds = new ArrayList<>();
                    param.excludeIds.add(ContactManager.getOrganizationIdLong());
                }
                ContactBookActivity.runActivity(context, param);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While editing a draft, back always opens the draft-change dialog. A new share closes
        // directly only when the text, files and local files are all empty; otherwise it offers to
        // save a draft.
        if (blacklistChecked) {
            DraftHelper.showDraftChangeDialog(this, new DraftActionHandler());
        } else {
            if (TextUtils.isEmpty(contentInput.getContent()) && presenter.getFiles().isEmpty()
                    && presenter.getLocalFiles().isEmpty()) {
                super.onBackPressed();
            } else {
                DraftHelper.showSaveDraftDialog(this, new DraftActionHandler());
            }
        }
    }

    /**
     * Turns the draft dialog's choices into actions: the two save choices set pendingRequests and
     * start the upload, discard closes the screen, and delete removes the draft by draftId.
     */
    class DraftActionHandler implements DraftActionListener {
        @Override
        public void saveAsDraft() {
            // 1 makes buildRequest create a new draft once uploads finish.
            ShareActivity.this.pendingRequests = 1;
            uploadManager.upload();
        }

        @Override
        public void saveChanges() {
            // 2 makes buildRequest update the existing draft.
            ShareActivity.this.pendingRequests = 2;
            uploadManager.upload();
        }

        @Override
        public void discardChanges() {
            finish();
        }

        @Override
        public void deleteDraft() {
            DraftHelper.deleteDraft(ShareActivity.this, draftId);
        }
    }

    @Override
    protected RequestConfig buildRequest() {
        presenter.removeUnmatchedUsers(contentInput.getContent());
        // Votes are taken from the presenter after removeUnmatchedUsers, so the models built below
        // read the presenter's current state.
        List<VoteModel> votesModel = presenter.getVotes();
        // Votes are copied anew into elements before buildCreateModel or buildDraftModel read
        // them, so a send tried again after a refusal does not repeat them.
        elements.getVotes().clear();
        if (votesModel != null && !votesModel.isEmpty()) {
            elements.addVotes(votesModel);
        }
        // The dialog and progress state are shown before any request is built. Each request's
        // onFinish hides them again, on success and on error alike.
        showDialog();
        setInProgress(true);
        RequestConfig requestConfig = null;
        // Any pendingRequests value other than 0, 1 or 2 returns null.
        switch (pendingRequests) {
            case 0:
                requestConfig = new RequestConfig();
                // The JSON body goes through setJsonBody and is posted (type 2) to "posts".
                requestConfig.setTag(this)
                        .setType(2)
                        .setUrl("posts")
                        .setJsonBody(JsonUtils.toJsonString(buildCreateModel()))
                        .setCallback(new ResponseCallback<WbgResponse<String>>() {

                            @Override
                            public void onSuccess(WbgResponse<String> response) {
                                Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new OnRefreshEvent());
                                openOAHome();
                                // A send from a draft deletes that draft and does not finish the
                                // screen here. A new share returns its id as the activity result
                                // and finishes.
                                if (blacklistChecked) {
                                    DraftHelper.deleteDraft(ShareActivity.this, draftId);
                                } else {
                                    setCreateResult(response.data);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(String code, String message) {
                                Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish() {
                                ShareActivity.this.setInProgress(false);
                                ShareActivity.this.dismissDialog();
                            }
                        });
                break;
            case 1:
                // Creating a draft refreshes listeners with OnRefreshEvent, opens the OA home when
                // the text came from another app, and finishes.
                requestConfig = DraftHelper.createDraftRequest(this, buildDraftModel());
                requestConfig.setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new OnRefreshEvent());
                        openOAHome();
                        ShareActivity.this.finish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ShareActivity.this.setInProgress(false);
                        ShareActivity.this.dismissDialog();
                    }
                });
                break;
            case 2:
                // Updating a draft posts DraftHelper's refresh event instead of OnRefreshEvent and
                // does not open the OA home.
                requestConfig = DraftHelper.updateDraftRequest(this, buildDraftModel());
                requestConfig.setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        DraftHelper.postRefreshEvent();
                        finish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ShareActivity.this.setInProgress(false);
                        ShareActivity.this.dismissDialog();
                    }
                });
                break;
        }
        return requestConfig;
    }

    /**
     * Draft model with workType "105". draftId stays null for a share that never came from a
     * draft. It reads attachments from getPictures, while buildCreateModel uses getImagePaths.
     */
    private DraftModel buildDraftModel() {
        DraftModel draftModel = new DraftModel();
        draftModel.workType = "105";
        draftModel.content = contentInput.getContent();
        draftModel.buildScope(scopeIds);
        draftModel.buildAtScope(presenter.getSelectedUserIds());
        draftModel.attachments = presenter.getPictures();
        draftModel.newAttachments = presenter.getNetworkFiles();
        draftModel.id = draftId;
        draftModel.elementsObject = elements;
        draftModel.tags = labelView.getIdString();
        return draftModel;
    }


    /**
     * Publish model built from the same fields as the draft, minus the draft id and work type.
     */
    private BasicCreateModel buildCreateModel() {
        BasicCreateModel createModel = new BasicCreateModel();
        createModel.content = contentInput.getContent();
        createModel.buildScope(scopeIds);
        createModel.buildAtScope(presenter.getSelectedUserIds());
        createModel.attachments = presenter.getImagePaths();
        createModel.newAttachments = presenter.getNetworkFiles();
        createModel.elementsObject = elements;
        createModel.tags = labelView.getIdString();
        return createModel;
    }

    /**
     * The scope is checked first; when it is empty, the view scrolls to the scope row. Content
     * counts as present when there is text or any file, either uploaded or local.
     */
    private boolean checkInput() {
        if (scopeIds.size() == 0) {
            scopeItem.checkRequiredFiledValid();
            scrollView.scrollTo(0, scopeItem.getTop());
            Toast.makeText(this, this.getResources().getString(R.string.no_share_scope), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(contentInput.getContent()) && presenter.getFiles().isEmpty()
                && presenter.getLocalFiles().isEmpty()) {
            contentInput.checkRequiredFiledValid();
            Toast.makeText(this, this.getResources().getString(R.string.no_share_content), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Result JSON with the new post id from the response, an empty name and the current time in
     * milliseconds. It is returned as a string under "create_result_data" with RESULT_OK.
     */
    private void setCreateResult(String id) {
        JSONObject createResult = new JSONObject();
        JsonUtils2.putObject(createResult, "id", id);
        JsonUtils2.putObject(createResult, "name", "");
        JsonUtils2.putLong(createResult, "createTime", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.putExtra("create_result_data", createResult.toString());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Only for text shared from another app: opens OAActivity with extra "initial_tab" set to 3.
     */
    private void openOAHome() {
        if (fromOtherApp) {
            Intent intent = new Intent(this, OAActivity.class);
            intent.putExtra("initial_tab", 3);
            startActivity(intent);
        }
    }
}
