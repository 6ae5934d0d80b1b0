/*
 * Runs the screen for writing an announcement from scratch, from a deep link, or from a saved
 * draft, and sends it either to be published or saved as a draft. onCreate builds the click
 * handler, wires the views, and, when opened from a draft, fills every field from the DraftModel
 * in restoreDraft before inputReady is set. The send menu item and the draft dialog choices each
 * set uploadState (0 publish, 1 new draft, 2 update draft) before calling loadBlacklistStatus, and
 * getApi reads that state to build the matching request. Plain and rich text content are kept
 * apart by richTextMode, which decides which editor is read and how mentions are inserted.
 */
package com.pelvara.app.oa.announce.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.CreateNoticeModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;
import com.pelvara.app.oa.core.views.items.SwitchItemView;
import com.pelvara.app.oa.draft.DraftHelper;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.mail.view.RichEditor;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发通告
 */
@DeepLink("qywzk://announce/create")
public class AnnouncementCreateActivity extends BaseCreateActivity implements TimePickerDialog.OnDateSetListener {

    private EditableItemView titleItem;
    private MultiLineEditableItemView contentItem;
    private CommonItemView scopeItem;
    //公示天数开关
    private SwitchItemView publicPeriodSwitch;
    /**
     * Working copy handed to the contact picker as its initial selection; scopeIds itself is
     * replaced only when the picker reports a selection through onSelect.
     */
    private ArrayList<Long> tempScopeIds = new ArrayList<>();
    private ArrayList<Long> scopeIds = new ArrayList<>();
    private RichEditor richEditor;
    private ScrollView scrollView;
    private DraftModel draftModel;
    private String draftId;
    private SafeClickListener clickListener;
    /**
     * Stays false until draft data has been restored in onCreate, so the public period switch
     * listener ignores state changes made while filling the form.
     */
    private boolean inputReady;
    private TimePickerDialog timeWheelDialog;
    /**
     * Epoch millis for the end of the public period, always set to 23:59:59 of the chosen day; 0
     * means no public period is set.
     */
    private long publicPeriodUntil;
    /**
     * Set only from a restored draft; when true the content lives in richEditor as HTML instead of
     * contentItem.
     */
    private boolean richTextMode = false;
    private boolean contentFocused;
    /**
     * Raw screen Y of the last touch on the rich editor; reset to -1 after one auto scroll so the
     * same touch does not scroll twice.
     */
    private float touchRawY;
    private int screenHeight;
    private LabelView labelView;

    public static void runActivity(Context context) {
        runActivity(context, new Bundle());
    }

    public static void runActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AnnouncementCreateActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The from_draft flag is what onCreate copies into active, which switches the back and publish
     * handling to draft mode.
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        Intent intent = new Intent(context, AnnouncementCreateActivity.class);
        intent.putExtra("from_draft", true);
        intent.putExtra("draft", draftModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_create_layout);
        // active is declared in the base class; here it marks that the screen edits an existing
        // draft.
        active = getIntent().getBooleanExtra("from_draft", false);

        // Built before initViews, because initViews attaches this listener to the scope and public
        // period items; if the order were swapped they would receive a null listener.
        clickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                switch (view.getId()) {
                    case R.id.item_scope:
                        // The picker starts from the current scope, and the chosen list replaces
                        // scopeIds wholesale, so deselecting in the picker removes ids.
                        tempScopeIds.clear();
                        tempScopeIds.addAll(scopeIds);
                        ContactBookActivity.runActivity(AnnouncementCreateActivity.this, ContactBookParam.buildMultiSelectParam(
                                getString(R.string.notice_scop),
                                tempScopeIds, new ContactBookParam.SelectCallback() {
                                    @Override
                                    public boolean onSelect(List<Long> item, int requestType) {
                                        scopeIds.clear();
                                        scopeIds.addAll(item);
                                        scopeItem.setContent(Contact.buildIdsString(item));
                                        return true;
                                    }
                                }));
                        break;
                    case R.id.item_public_period:
                        // A tap on the row only reopens the date picker while the switch is on;
                        // turning the switch on is handled by its own listener.
                        if (publicPeriodSwitch.isChecked()) {
                            showTimeWheel();
                        }
                        break;
                }
            }
        };

        initViews();

        LinearLayout attachmentContainer = (LinearLayout) findViewById(R.id.attachment_container);
        setupAttachmentButtons(findViewById(R.id.bottom_bar), 52);
        addBottomView(attachmentContainer);

        View view = voteDispatcher.createView(attachmentContainer);
        attachmentContainer.addView(view);

        // Draft restore runs only for the from_draft path, and before inputReady is set to true.
        if (active)
            restoreDraft();
        bindInput(contentItem.getEditableView());
        inputReady = true;

        // Deep link entries are allowed only for announcement admins; others see a toast and the
        // screen closes. Admins get the scope from the toids extra and, if a questionnaireId is
        // present, a vote attached with its title.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            if (Account.getInstance().isAnnounceAdmin()) {
                ArrayList<Long> ids = Contact.toIds(getIntent().getStringExtra("toids"));
                scopeIds.addAll(ids);
                scopeItem.setContent(Contact.buildIdsString(scopeIds));
                String questionnaireId = getIntent().getStringExtra("questionnaireId");
                if (!TextUtils.isEmpty(questionnaireId)) {
                    voteDispatcher.setVote(new VoteModel(questionnaireId, getIntent().getStringExtra("questionnaireTitle")));
                }
            } else {
                Toast.makeText(this, R.string.no_permission_for_this_option, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        menu.findItem(R.id.send).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = true;
        switch (item.getItemId()) {
            case R.id.send:
                // uploadState 0 marks a publish, which getApi turns into the announcements
                // request.
                if (validateInput()) {
                    uploadState = 0;
                    loadBlacklistStatus();
                }
                break;
            default:
                bool = super.onOptionsItemSelected(item);
        }
        return bool;
    }

    @Override
    public void onBackPressed() {
        // A draft being edited always shows the draft change dialog; a new announcement closes
        // directly only when title, content and both attachment lists are empty.
        if (active) {
            DraftHelper.showDraftChangeDialog(this, new DraftDialogListener());
        } else {
            if (TextUtils.isEmpty(contentItem.getContent()) && TextUtils.isEmpty(titleItem.getContent()) && !attachmentContainer.hasLocalFiles() && !attachmentContainer.hasPendingLocalFiles()) {
                super.onBackPressed();
            } else {
                DraftHelper.showSaveDraftDialog(this, new DraftDialogListener());
            }
        }
    }

    /**
     * Maps each draft dialog choice to an action: new draft is uploadState 1, updating an existing
     * draft is 2, discard just closes, and delete removes the draft by draftId and posts a refresh
     * event.
     */
    class DraftDialogListener implements com.pelvara.app.oa.draft.DraftActionListener {

        @Override
        public void saveAsDraft() {
            uploadState = 1;
            loadBlacklistStatus();
        }

        @Override
        public void saveChanges() {
            uploadState = 2;
            loadBlacklistStatus();
        }

        @Override
        public void discardChanges() {
            finish();
        }

        @Override
        public void deleteDraft() {
            DraftHelper.deleteDraft(AnnouncementCreateActivity.this, draftId);
            DraftHelper.postRefreshEvent();
        }
    }

    /**
     * Restores a draft into the form: title, content in the right editor, receipt flag, scope,
     * attachments, public period, votes and labels. The base fields attachments and images take
     * the draft's newAttachments and attachments respectively.
     */
    private void restoreDraft() {
        draftModel = (DraftModel) getIntent().getSerializableExtra("draft");
        if (draftModel != null) {
            draftId = draftModel.id;
            attachments = draftModel.newAttachments;
            images = draftModel.attachments;
            titleItem.setContent(draftModel.title);
            if (!TextUtils.isEmpty(draftModel.title)) {
                titleItem.setSelection(draftModel.title.length());
            }
            // In rich mode the plain editor is hidden and the HTML editor shown;
            // initRichEditorListeners here
            // installs the rich editor's touch, focus and layout listeners.
            richTextMode = draftModel.isRichText();
            if (richTextMode) {
                initRichEditorListeners();
                contentItem.getEditableView().setVisibility(View.GONE);
                richEditor.setHtml(draftModel.content);
                richEditor.setVisibility(View.VISIBLE);
            } else {
                // Plain text is rebuilt with ContactSpanHelper so saved atUser and atGroup mentions
                // show in the reply color; the cursor is put at the end.
                if (!TextUtils.isEmpty(draftModel.content)) {
                    richEditor.setVisibility(View.GONE);
                    contentItem.setContent(ContactSpanHelper.appendContactNames(
                            this, getResources().getColor(R.color.replay_to_color), draftModel.content, draftModel.atUser, draftModel.atGroup));
                    contentItem.setSelection(contentItem.getContent().length());
                }
            }
            //是否让用户确认阅读
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                // Only the value "1" turns receipt on; any other non-empty value turns it off, and
                // an empty or null value leaves the checkbox as it was.
                if (draftModel.receiptRequired.equals("1")) {
                    receiptChecked = true;
                    receiptCheckBox.setChecked(true);
                } else {
                    receiptChecked = false;
                    receiptCheckBox.setChecked(false);
                }
            }

            //选择范围(员工和部门)
            ArrayList<Long> scope = new ArrayList<>();
            if (draftModel.userScope != null && !draftModel.userScope.isEmpty()) {
                scope.addAll(draftModel.userScope);
            }
            if (draftModel.groupScope != null && !draftModel.groupScope.isEmpty()) {
                scope.addAll(draftModel.groupScope);
            }
            scopeIds.clear();
            scopeIds.addAll(scope);
            scopeItem.setContent(Contact.buildIdsString(scopeIds));

            if (images != null) {
                saveAttachments(images);
            }

            if (attachments != null) {
                addAttachments(attachments);
            }
            attachmentContainer.refresh();

            //公示时间
            if (draftModel.publicPeriodUntil > 0) {
                publicPeriodUntil = draftModel.publicPeriodUntil;
                publicPeriodSwitch.setChecked(true);
                publicPeriodSwitch.setContent(DateUtils.formatDateIso("" + publicPeriodUntil) + "  23:59");
            } else {
                publicPeriodSwitch.setChecked(false);
            }

            //重新构建投票项
            if (draftModel.elementsObject != null) {
                voteDispatcher.addVotes(draftModel.elementsObject.getVotes());
            }

            //更新标签
            labelView.setDataList(draftModel.tagList);
        }
    }

    /**
     * Looks up and configures the form views; the content field is limited to 5000 characters by
     * LengthInputFilter, which shows the too_much_words message.
     */
    protected void initViews() {
        setTitle(R.string.calendar_publish_announcement);
        initToolbar2();
        screenHeight = (int) AndroidUtils.getScreenHeight(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        titleItem = (EditableItemView) findViewById(R.id.item_title);
        titleItem.getFocus();
        contentItem = (MultiLineEditableItemView) findViewById(R.id.item_content);
        contentItem.setInputFilter(new InputFilter[]{new LengthInputFilter(5000, getString(R.string.too_much_words))});
        richEditor = (RichEditor) findViewById(R.id.mRichEditor);
        scopeItem = (CommonItemView) findViewById(R.id.item_scope);
        scopeItem.setOnClickListener(clickListener);
        publicPeriodSwitch = (SwitchItemView) findViewById(R.id.item_public_period);
        publicPeriodSwitch.setOnClickListener(clickListener);
        publicPeriodSwitch.setOnSwitchCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the date row and opens the picker; turning it off
                // hides the row and clears publicPeriodUntil to 0 so neither the draft nor the
                // notice carries a period.
                if (inputReady) {
                    if (isChecked) {
                        publicPeriodSwitch.showContent();
                        showTimeWheel();
                    } else {
                        publicPeriodSwitch.hideContent();
                        publicPeriodUntil = 0;
                    }
                }
            }
        });
        // Labels are editable here; their ids are read back with getIdString when the request is
        // built.
        labelView = (LabelView) findViewById(R.id.label_view);
        labelView.setEditable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRichEditorListeners() {
        // Records where the user touched and returns false so the editor still handles the touch
        // itself.
        richEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchRawY = motionEvent.getRawY();
                return false;
            }
        });

        richEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentFocused = hasFocus;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RichEditor.setWebContentsDebuggingEnabled(false);
        }

        // While the rich editor has focus, each layout pass may scroll once. Example: touchRawY
        // 1500, bottom bar top at 1000 gives delta 1500 - 1000 = 500, so the view scrolls by 500
        // and touchRawY becomes -1, blocking further scrolls until the next touch.
        richEditor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentFocused) {
                    // Scroll once so the last touched point of the editor is not covered by the bottom bar
                    int[] location = new int[2];
                    attachmentView.getLocationInWindow(location);
                    int delta = (int) touchRawY - location[1];
                    if (delta > 0 && touchRawY > 0) {
                        touchRawY = -1;
                        scrollView.smoothScrollBy(0, delta);
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            richEditor.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Builds the request for the current uploadState. Content is parsed from HTML or plain text
     * first and the current votes are added to elements, so both the draft and the notice models
     * see them; any other uploadState returns null after showDialog.
     */
    @Override
    public RequestConfig getApi() {
        if (richTextMode) {
            removeUnmatchedContacts(richEditor.getHtml());
        } else {
            removeUnmatchedContacts(contentItem.getContent());
        }
        //拿到投票数据
        List<VoteModel> voteItems = voteDispatcher.getVotes();
        elements.getVotes().clear();
        if (voteItems != null) {
            elements.addVotes(voteItems);
        }

        Logger.debug("announcement send", "" + publicPeriodUntil);
        RequestConfig requestConfig = null;
        showDialog();
        switch (uploadState) {
            // Publish: the body is the JSON of buildNoticeModel. On success a refresh event is
            // posted; a draft being edited is deleted, and only the non-draft path sets the
            // created id as the result and finishes.
            case 0:
                requestConfig = new RequestConfig();
                requestConfig.setTag(this)
                        .setType(2)
                        .setUrl("announcements")
                        .setJsonBody(JsonUtils.toJson(buildNoticeModel()))
                        .setCallback(
                                new ResponseCallback<WbgResponse<String>>() {
                                    @Override
                                    public void onError(String code, String message) {
                                        dismissDialog();
                                        Toast.makeText(AnnouncementCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(WbgResponse<String> response) {
                                        dismissDialog();
                                        Toast.makeText(AnnouncementCreateActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                        EventBus.getDefault().post(new OnRefreshEvent());
                                        if (active) {
                                            DraftHelper.deleteDraft(AnnouncementCreateActivity.this, draftId);
                                        } else {
                                            setCreateResult(response.data);
                                            finish();
                                        }
                                    }
                                }
                        );
                break;
            // Cases 1 and 2 dismiss the progress dialog in onFinish rather than in each callback,
            // and close the screen only on success; only the update path also posts a draft
            // refresh event.
            case 1:
                requestConfig = DraftHelper.createDraftRequest(this, buildDraftModel());
                requestConfig.setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(AnnouncementCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(AnnouncementCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
                break;
            case 2:
                requestConfig = DraftHelper.updateDraftRequest(this, buildDraftModel());
                requestConfig.setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(AnnouncementCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        DraftHelper.postRefreshEvent();
                        Toast.makeText(AnnouncementCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
                break;
        }
        return requestConfig;
    }

    /**
     * Returns the new announcement id to the caller as a JSON string under create_result_data,
     * with an empty name and the current time as createTime.
     */
    private void setCreateResult(String announcementId) {
        JSONObject data = new JSONObject();
        JsonUtils2.putObject(data, "id", announcementId);
        JsonUtils2.putObject(data, "name", "");
        JsonUtils2.putLong(data, "createTime", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.putExtra("create_result_data", data.toString());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Mirrors buildNoticeModel but uses draft attachments, keeps draftId so an update targets the
     * same draft, and sets workType "104".
     */
    private DraftModel buildDraftModel() {
        DraftModel draftModel = new DraftModel();
        draftModel.title = titleItem.getContent();
        draftModel.publicPeriodUntil = publicPeriodUntil;
        draftModel.workType = "104";
        draftModel.setRichText(richTextMode);
        if (richTextMode) {
            draftModel.content = richEditor.getHtml();
        } else {
            draftModel.content = contentItem.getContent();
        }
        draftModel.attachments = attachmentContainer.getFiles();
        draftModel.newAttachments = attachmentContainer.getPendingFiles();
        // Receipt is stored as the string "1" or "0", which is what restoreDraft checks when
        // restoring.
        draftModel.receiptRequired = receiptChecked ? "1" : "0";
        draftModel.buildScope(scopeIds);
        draftModel.buildAtScope(selectedContactIds);
        draftModel.id = draftId;
        draftModel.elementsObject = elements;
        draftModel.tags = labelView.getIdString();
        return draftModel;
    }

    /**
     * Collects all form state for publishing; elements already holds the votes added in getApi
     * before this runs.
     */
    private BasicCreateModel buildNoticeModel() {
        CreateNoticeModel createNoticeModel = new CreateNoticeModel();
        createNoticeModel.title = titleItem.getContent();
        createNoticeModel.publicPeriodUntil = publicPeriodUntil;
        createNoticeModel.setRichText(richTextMode);
        if (richTextMode) {
            createNoticeModel.content = richEditor.getHtml();
        } else {
            createNoticeModel.content = contentItem.getContent();
        }
        createNoticeModel.attachments = attachmentContainer.getFileUris();
        createNoticeModel.newAttachments = attachmentContainer.getPendingFiles();
        createNoticeModel.receiptRequired = receiptChecked ? "1" : "0";
        createNoticeModel.buildScope(scopeIds);
        createNoticeModel.buildAtScope(selectedContactIds);
        createNoticeModel.elementsObject = elements;
        createNoticeModel.tags = labelView.getIdString();
        return createNoticeModel;
    }

    /**
     * Checks in order title, scope and content, and stops at the first failure after scrolling to
     * and marking that field. A title of only spaces fails because it is trimmed; content passes
     * if the text, the HTML or either attachment list is non-empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(titleItem.getContent().trim())) {
            scrollView.scrollTo(0, titleItem.getTop());
            titleItem.checkRequiredFiledValid();
            Toast.makeText(this, getString(R.string.no_notice_title), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (scopeIds.size() == 0) {
            scrollView.scrollTo(0, scopeItem.getTop());
            scopeItem.checkRequiredFiledValid();
            Toast.makeText(this, getString(R.string.no_notice_scope), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(contentItem.getContent()) && TextUtils.isEmpty(richEditor.getHtml()) && attachmentContainer.getFiles().isEmpty()
                && attachmentContainer.getPendingFiles().isEmpty()) {
            scrollView.scrollTo(0, contentItem.getTop());
            contentItem.checkRequiredFiledValid();
            Toast.makeText(this, getString(R.string.no_notice_content), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Seeds the picker with the current time when no date is set yet and never allows a date
     * before now. Both picker buttons apply the chosen date; cancel applies it only when
     * publicPeriodUntil is positive and otherwise turns the switch off.
     */
    public void showTimeWheel() {
        long dateMillis = publicPeriodUntil;
        if (dateMillis == 0) {
            dateMillis = System.currentTimeMillis();
        }
        timeWheelDialog = new TimePickerDialog.Builder(this).addFlags(7)
                .setDateMillis(dateMillis).setMinTime(System.currentTimeMillis()).setDateSetListener(this).setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hourOfDay, int minute, int flag, int dateIndex) {
                        onDateSet(year, month, day, hourOfDay, minute, flag, dateIndex);
                    }
                }).setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hourOfDay, int minute, int flag, int dateIndex) {
                        onDateSet(year, month, day, hourOfDay, minute, flag, dateIndex);

                    }

                }).setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface timeWheelDialog, int year, int month, int day, int hourOfDay, int minute, int flag, int dateIndex) {
                        if (publicPeriodUntil > 0) {
                            onDateSet(year, month, day, hourOfDay, minute, flag, dateIndex);
                        } else {
                            publicPeriodSwitch.setChecked(false);
                        }
                    }
                }).build();
        timeWheelDialog.show();
    }

    @Override
    public void onDateSet(int year, int month, int day, int hourOfDay, int minute, int flag, int dateIndex) {
        // The chosen hour and minute are ignored: picking 10:30 on a day stores 23:59:59 of that
        // day, and the row shows that date with "  23:59".
        publicPeriodUntil = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
        publicPeriodSwitch.setContent(DateUtils.formatDateIso("" + publicPeriodUntil) + "  23:59");
    }

    /**
     * In rich text mode the base class input binding is skipped.
     */
    @Override
    protected void bindInput(View input) {
        if (!richTextMode) {
            super.bindInput(input);
        }
    }

    /**
     * Plain mode uses the base class mention handling; rich mode inserts mention HTML at the
     * cursor, and nothing when the result is empty.
     */
    @Override
    protected void onContactsSelected(ArrayList<Contact> contacts) {
        if (!richTextMode) {
            super.onContactsSelected(contacts);
        } else {
            String html = buildMentionHtml(contacts);
            if (!TextUtils.isEmpty(html)) {
                richEditor.insertHtml(html);
            }
        }
    }

    private String buildMentionHtml(List<Contact> contacts) {
        buildNotifyText(contacts);
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
            builder.append(String.format("<span contenteditable=\"false\"><span contenteditable=\"false\"><span id=\"%1$s\">@%2$s</span><span contenteditable=\"false\">&nbsp;</span></span></span>", contact.getId(), TextUtils.htmlEncode(contact.getFullName())));
        }
        return builder.toString();
    }
}
