/*
 * Builds the shared attachment bar for editing screens and collects what the user attaches:
 * images, files, mentioned contacts, a vote, a receipt flag, and customer or CRM-contact links.
 * setupAttachmentButtons wires each button and shows or hides it from the attachmentTypes bit
 * mask. The buttons start pickers, the camera or other activities, and their results come back
 * through onActivityResult and onRequestPermissionsResult into attachmentContainer,
 * selectedContactIds or voteDispatcher. Subclasses observe changes through the empty
 * afterImagesChange, afterFilesChange and onContactsSelected hooks. onCreate registers with
 * EventBus and onDestroy unregisters, and a blacklist flag loaded in the background changes how
 * the contact picker is set up.
 */
package com.pelvara.app.oa.core.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.webactivity.VoteWebActivity;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.fileexplorer.FileExplorerLauncher;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 附件选择界面
 */
public abstract class AttachmentChooseActivity extends BaseActivity {

    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &; for
     * example IMAGE | FILE = 1 | 2 = 3, which is the default mask below.
     */
    public static final int ATTACHMENT_IMAGE = 1; // 图片
    public static final int ATTACHMENT_FILE = 1 << 1; // 文件
    public static final int ATTACHMENT_AT = 1 << 2; // 提醒人
    public static final int ATTACHMENT_RELEVANCE_CUSTOMER = 1 << 3; // 客户
    public static final int ATTACHMENT_VOTE = 1 << 4; // 投票
    public static final int ATTACHMENT_RECEIPT = 1 << 5; // 回执
    public static final int ATTACHMENT_CRM_CONTACT = 1 << 6; // CRM联系人

    /**
     * Request codes for ActivityCompat.requestPermissions, matched again in
     * onRequestPermissionsResult to decide whether to open the camera or the album.
     */
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_STORGE = 2;
    /**
     * Passed to startActivityForResult by the vote button and matched in onActivityResult, where
     * the returned JSON becomes a VoteModel.
     */
    public static final int REQUEST_CODE_VOTE = 766;

    /**
     * Visibility is read from this mask only once, at the end of setupAttachmentButtons, so any
     * show or hide call must come before that call to have an effect.
     */
    protected int attachmentTypes = ATTACHMENT_IMAGE | ATTACHMENT_FILE;

    /**
     * Filled by the contact picker callbacks and by addNotifyContacts, and pruned by
     * removeUnmatchedContacts only for ids that also have an entry in contactNames.
     */
    protected ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Maps a contact id to the prefixed display text added to the content; removeUnmatchedContacts
     * searches the content for these strings.
     */
    protected LongSparseArray<String> contactNames = new LongSparseArray<>();

    /**
     * Receives the chosen vote both from EventBus events and from the vote activity result; it is
     * enabled in onCreate.
     */
    protected VoteView voteDispatcher = new VoteView();
    /**
     * When either sourceContacts or parentId is set, the contact button opens the multi-user
     * picker limited to that source instead of the general picker.
     */
    protected ArrayList<Contact> sourceContacts = null;
    protected long parentId = 0;
    /**
     * Stays false until the blacklist request answers, and stays false for good when
     * isBlacklistCheckEnabled rejects this subclass; when true, the organization id is excluded from the
     * contact picker.
     */
    protected boolean blacklisted;


    protected CheckBox receiptCheckBox;
    protected View attachmentView;
    protected View receiptLayout;
    /**
     * Mirrors the receipt checkbox through its change listener, so clicking the surrounding layout
     * also updates it.
     */
    protected boolean receiptChecked;


    /**
     * When non-null, the picture dialog may offer only the camera, and openCamera uses
     * PhotoUtils.openCamera, which does not record capturedImagePath.
     */
    protected OutdoorConfig outdoorConfig;
    protected AttachmentContainer attachmentContainer;
    protected AssociateManager relevanceHandler;
    /**
     * Set by openCamera before the camera returns, then used and cleared by onActivityResult for
     * request codes 1 and 4; code 4 overwrites it from the result intent first.
     */
    protected String capturedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is created here so it exists before any subclass code that runs after
        // super.onCreate; every change it reports is forwarded to afterFilesChange.
        attachmentContainer = new AttachmentContainer(this, true);
        attachmentContainer.setListener(new AttachmentContainer.OnChangeListener() {
            @Override
            public void onChanged() {
                afterFilesChange();
            }
        });
        // Registration lets onEventMainThread(VoteModel) receive posted votes; it must be matched
        // by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadBlacklistStatus();
        voteDispatcher.setEditable(true);
    }


    /**
     * Asks the server whether the current user is on the contacts blacklist and stores the answer
     * in blacklisted; only the subclasses accepted by isBlacklistCheckEnabled send the request.
     */
    private void loadBlacklistStatus() {
        if (!isBlacklistCheckEnabled()) {
            return;
        }
        PelvaraRestClient.getWithResultCallback(this, "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null, new ResponseCallback<WbgResponse<BlacklistResult>>() {

            @Override
            public void onSuccess(WbgResponse<BlacklistResult> response) {
                // A missing data object counts as not blacklisted; the field is written whenever
                // the callback runs, so clicks before then see false.
                AttachmentChooseActivity.this.blacklisted = response.data != null && response.data.exists;
            }
        });
    }

    /**
     * Returns true only for the report, outdoor attendance and task screens, which are the only
     * ones that load the blacklist status.
     */
    protected boolean isBlacklistCheckEnabled() {
        return this instanceof ReportCreateActivity
                || this instanceof ODAttendanceActivity
                || this instanceof TaskActivity;
    }

    public boolean isAtBlackList() {
        return blacklisted;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no vote event reaches a destroyed activity, then
        // releases the relevance handler if one was set.
        EventBus.getDefault().unregister(this);
        if (this.relevanceHandler != null) {
            relevanceHandler.unregister();
        }
        super.onDestroy();
    }

    /**
     * Adds bits without clearing others; for example a mask of 3 shown with VOTE (16) becomes 19.
     */
    public void showAttachmentType(int type) {
        this.attachmentTypes |= type;
    }

    /**
     * Clears only the given bits; for example 3 & ~2 = 1 leaves only images visible.
     */
    public void hideAttachmentType(int type) {
        this.attachmentTypes &= ~type;
    }

    /**
     * Wires every button found in view and then sets each one's visibility from attachmentTypes.
     * Because types is OR-ed into the mask, this parameter cannot hide the default image and file
     * buttons; hideAttachmentType must be called first. The view must contain all the ids looked
     * up here, because each result is used without a null check.
     */
    protected void setupAttachmentButtons(View view, int types) {
        this.attachmentView = view;
        this.showAttachmentType(types);
        View fileButton = view.findViewById(R.id.file_button);
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("");
                if (AttachmentChooseActivity.this.getClass() == ScheduleCreateActivity.class) {
                    StatisticFacade.trackCustomEvent("M10097");
                    StatisticFacade.trackCustomEvent("M10299");
                }
                // Allows at most 8 pending files; with 8 already chosen, the dialog is skipped and
                // a toast is shown.
                if (attachmentContainer.getPendingFiles().size() >= 8) {
                    showToast(R.string.file_max_size2);
                    return;
                }
                chooseFileDialog();
            }
        });
        View imageButton = view.findViewById(R.id.image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("");
                if (AttachmentChooseActivity.this.getClass() == ScheduleCreateActivity.class) {
                    StatisticFacade.trackCustomEvent("M10096");
                    StatisticFacade.trackCustomEvent("M10298");
                }
                // The image limit is checked against getFiles, the list the camera and album
                // results add to; the album is also given the current count when it opens.
                if (attachmentContainer.getFiles().size() >= 8) {
                    showToast(R.string.image_max_size);
                    return;
                }
                choosePicDialog();
            }
        });
        View relevance = view.findViewById(R.id.relevance_customer);
        relevance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Customer linking is delegated to relevanceHandler, which the subclass must
                // assign; when it is null, only a toast is shown.
                if (relevanceHandler != null) {
                    relevanceHandler.clickType("customer");
                } else {
                    showToast("哎呀~， 这里配置有问题...");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });
        View contactButton = view.findViewById(R.id.notify_button);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookParam param;
                // With no source list and no parent id, the general multi-select picker is used;
                // otherwise the picker is limited to the given contacts or to the parent.
                if (sourceContacts == null && parentId == 0) {
                    param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.select_at), null, new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> personIds, int type) {
                            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(personIds);
                            for (Contact contact : contacts) {
                                // Only valid contacts add their ids, but the hook still receives
                                // the full list that ContactManager returned.
                                if (Contact.isValidContact(contact)) {
                                    selectedContactIds.add(contact.getId());
                                }
                            }
                            onContactsSelected(contacts);
                            return true;
                        }
                    });
                } else {
                    param = ContactBookParam.buildMultiUserSelectParam(getResources().getString(R.string.select_at), new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> personIds, int type) {
                            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(personIds);
                            for (Contact contact : contacts) {
                                if (Contact.isValidContact(contact)) {
                                    selectedContactIds.add(contact.getId());
                                }
                            }
                            onContactsSelected(contacts);
                            return true;
                        }
                    });
                    // sourceContacts takes priority; parentId is applied only when no source list
                    // was given.
                    if (sourceContacts != null) {
                        param.sourceItems = sourceContacts;
                    } else if (parentId != 0) {
                        param.parentId = parentId;
                    }
                }
                // A blacklisted user cannot select the whole organization, so its id is added to
                // the picker's exclusion list.
                if (blacklisted) {
                    param.excludeIds = new ArrayList<>();
                    param.excludeIds.add(ContactManager.getOrganizationIdLong());
                }
                ContactBookActivity.runActivity(AttachmentChooseActivity.this, param);
                StatisticFacade.trackCustomEvent("");
            }
        });
        View voteButton = view.findViewById(R.id.create_vote);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("");
                Account account = Account.getInstance();
                // Without the vote upgrade setting, an authenticated web vote list opens in a web
                // activity; with it, an ACTION_VIEW intent starts the questionnaire selector,
                // whose result comes back under REQUEST_CODE_VOTE.
                if (!SettingsStore.getInstance().canVoteUpgrade()) {
                    String url = account.getSslHttpUrl() + "web-static/voting/mobile/votingList.html?type=1&id=" + account.getUserId() + "&at=" + account.getAccessToken() + "&enabled=0";
                    VoteWebActivity.loadHtml(AttachmentChooseActivity.this, getString(R.string.add_vote), url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("qywzk://questionnaire/select"));
                    startActivityForResult(intent, REQUEST_CODE_VOTE);
                }

            }
        });
        View crmContactView = view.findViewById(R.id.btn_associate_crm_contact);
        // Uses onSingleClick from SafeClickListener instead of onClick, unlike the other buttons.
        crmContactView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (relevanceHandler != null) {
                    relevanceHandler.clickType("crm_contact");
                } else {
                    showToast("哎呀~， 这里配置有问题...");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });


        receiptCheckBox = (CheckBox) view.findViewById(R.id.checkbox_receipt);
        receiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                StatisticFacade.trackCustomEvent("");
                receiptChecked = checked;
            }
        });
        receiptLayout = view.findViewById(R.id.layout_receipt);
        receiptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the checkbox fires its change listener, so receiptChecked stays in step
                // without being set here.
                receiptCheckBox.setChecked(!receiptCheckBox.isChecked());
            }
        });

        // A button shows only when its bit is set in the mask; the vote button also needs
        // isVoteEnabled to return true.
        imageButton.setVisibility((attachmentTypes & ATTACHMENT_IMAGE) == ATTACHMENT_IMAGE ? View.VISIBLE : View.GONE);
        fileButton.setVisibility((attachmentTypes & ATTACHMENT_FILE) == ATTACHMENT_FILE ? View.VISIBLE : View.GONE);
        contactButton.setVisibility((attachmentTypes & ATTACHMENT_AT) == ATTACHMENT_AT ? View.VISIBLE : View.GONE);
        relevance.setVisibility((attachmentTypes & ATTACHMENT_RELEVANCE_CUSTOMER) == ATTACHMENT_RELEVANCE_CUSTOMER ? View.VISIBLE : View.GONE);
        voteButton.setVisibility((attachmentTypes & ATTACHMENT_VOTE) == ATTACHMENT_VOTE && isVoteEnabled() ? View.VISIBLE : View.GONE);
        crmContactView.setVisibility((attachmentTypes & ATTACHMENT_CRM_CONTACT) == ATTACHMENT_CRM_CONTACT ? View.VISIBLE : View.GONE);

        receiptLayout.setVisibility((attachmentTypes & ATTACHMENT_RECEIPT) == ATTACHMENT_RECEIPT ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds each valid id to selectedContactIds and records its prefixed name for later matching
     * against the content; a null list is ignored and invalid ids are skipped.
     */
    protected void addNotifyContacts(List<Long> ids) {
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                Contact c = Contact.fromId(ids.get(i));
                if (Contact.isValidContact(c)) {
                    selectedContactIds.add(ids.get(i));
                    contactNames.put(ids.get(i), getString(R.string.notify_prefix) + c.getFullName());
                }
            }
        }
    }

    /**
     * Called by EventBus on the main thread and also called directly for the vote activity result,
     * so both sources update the vote the same way.
     */
    public void onEventMainThread(VoteModel vote) {
        voteDispatcher.setVote(vote);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each request code has its own branch. Any exception, such as a null result intent, is
        // logged and swallowed, and steps already applied in that branch remain.
        try {
            if (RESULT_OK == resultCode
                    && (1 == requestCode || requestCode == 4)) {
                // For code 4 the image path comes from the result intent's data URI; for code 1 it
                // is the path stored by openCamera.
                if (requestCode == 4) {
                    capturedImagePath = intent.getData().getPath();
                }
                if (!TextUtils.isEmpty(capturedImagePath)) {
                    attachmentContainer.addCameraFile(capturedImagePath);
                    attachmentContainer.refresh();
                }
                afterImagesChange();
                // Both the local path and PhotoUtils.lastCapturedPath are cleared so a later
                // result cannot add the same photo again.
                capturedImagePath = null;
                PhotoUtils.lastCapturedPath = null;
            } else if (RESULT_OK == resultCode
                    && 2 == requestCode) {
                // For code 2 the path extra is compressed first, and the path returned by the
                // compressor is what gets added.
                if (!TextUtils.isEmpty(intent.getStringExtra("path"))) {
                    capturedImagePath = intent.getStringExtra("path");
                    capturedImagePath = PhotoUtils.compressImageFile(capturedImagePath);
                    attachmentContainer.addFilePath(capturedImagePath);
                    attachmentContainer.refresh();
                    afterImagesChange();
                    capturedImagePath = null;
                }
            } else if (RESULT_OK == resultCode
                    && 2001 == requestCode) {
                // For code 2001 the surviving image paths come back, and an empty or missing list
                // clears all images.
                List<String> images = intent.getStringArrayListExtra("images_after_delte");
                if (ListUtils.isListEmpty(images)) {
                    attachmentContainer.setFiles(Collections.<CommonFileModel>emptyList());
                } else {
                    List<CommonFileModel> oldModels = attachmentContainer.getFiles();
                    List<CommonFileModel> newModels = new ArrayList<>();
                    // Keeps the old models whose url equals the file URI of a returned path, in
                    // their old order, and removes each matched path so it cannot match a second
                    // model. For example, old [a, b, c] with returned [a, c] becomes [a, c].
                    for (CommonFileModel model : oldModels) {
                        for (String imagePath : images) {
                            if (TextUtils.equals(FileUtils.toFileUri(imagePath), model.url)) {
                                newModels.add(model);
                                images.remove(imagePath);
                                break;
                            }
                        }
                    }
                    attachmentContainer.setFiles(newModels);
                }
                // The flag from the returned intent selects ORIGIN or MEDIUM compression; without
                // the extra, the level is left unchanged.
                if (intent.hasExtra("_intent_origin_btn_show")) {
                    boolean checked = intent.getBooleanExtra("_intent_origin_btn_show", false);
                    attachmentContainer.setCompressLevel(checked ? AttachmentContainer.CompressLevel.ORIGIN : AttachmentContainer.CompressLevel.MEDIUM);
                }
                attachmentContainer.refresh();
                afterImagesChange();

            } else if (RESULT_OK == resultCode
                    && 3 == requestCode) {
                // For code 3 a list of paths is appended, and an empty or missing list changes
                // nothing.
                List<String> paths = intent
                        .getStringArrayListExtra("pathList");
                if (paths != null && paths.size() > 0) {
                    attachmentContainer.addFilePaths(paths);
                    attachmentContainer.refresh();
                    afterImagesChange();
                }
            } else if (RESULT_OK == resultCode && 208 == requestCode) {
                // For code 208 the returned list replaces the pending files instead of adding to
                // them.
                ArrayList<CommonFileModel> files = (ArrayList<CommonFileModel>) intent.getSerializableExtra("on_result_checked_file_list");
                if (files != null) {
                    attachmentContainer.setPendingFiles(files);
                    afterFilesChange();
                }
            } else if (1002 == resultCode
                    && requestCode == 1001) {
                if (intent != null) {
                    List<CommonFileModel> files = FileExplorerLauncher.getFilesFromIntent(intent);
                    attachmentContainer.setPendingFiles(files);
                    afterFilesChange();
                }
            } else if (RESULT_OK == resultCode && requestCode == REQUEST_CODE_VOTE) {
                // The result JSON supplies the vote id and title, which go through the same
                // handler as EventBus votes.
                JSONObject object = new JSONObject(intent.getStringExtra("result_data"));
                VoteModel model = new VoteModel(JsonUtils2.getString(object, "id"), JsonUtils2.getString(object, "title"));
                onEventMainThread(model);
            }
        } catch (Exception e) {
            Logger.printStackIfErrorEnabled(e);
        }
    }

    /**
     * Drops selected ids whose recorded display text no longer occurs in content. The loop runs
     * backward over contactNames, and ArrayList.remove(Object) removes the first equal id. For
     * example, with content "hello" and a name for id 5 that is not in it, 5 is removed from the
     * selection.
     */
    protected void removeUnmatchedContacts(String content) {
        for (int i = contactNames.size() - 1; i >= 0; --i) {
            if (!content.contains(contactNames.valueAt(i)) && selectedContactIds.contains(contactNames.keyAt(i))) {
                selectedContactIds.remove(contactNames.keyAt(i));
            }
        }
    }

    /**
     * Empty by default; called after camera, album or image-list results change the image
     * attachments.
     */
    public void afterImagesChange() {
    }

    /**
     * Empty by default; called on every container change and after file-picker results replace the
     * pending files.
     */
    public void afterFilesChange() {
    }

    /**
     * Empty by default; receives every contact returned by the picker, including invalid ones.
     */
    protected void onContactsSelected(ArrayList<Contact> contacts) {
    }

    /**
     * Decides whether the vote button may show by reading the stored office app sequence JSON;
     * with no stored sequence it returns false, so the vote button stays hidden.
     */
    protected boolean isVoteEnabled() {
        String sequence = WorkPreferences.getOfficeAppSequence();
        if (TextUtils.isEmpty(sequence)) {
            return false;
        }
        List<OfficeAppItem> hiddenList = JsonConverter.fromJson(JsonUtils.getString(JsonUtils.parseJSONObject(sequence), "hiddenConsoleComponentList"),
                new TypeToken<ArrayList<OfficeAppItem>>() {
                }.getType());
        if (hiddenList != null) {
            for (OfficeAppItem item : hiddenList) {
                // the vote entry is hidden when the console hides the app with code 10
                if (item.getCode() == 10) {
                    return false;
                }
            }
        }
        return true;
    }

    public void choosePicDialog() {
        MaterialDialog dialog;
        // When outdoorConfig denies picture access, the dialog lists only the camera, so position
        // 0 is the only choice.
        if (outdoorConfig != null && !outdoorConfig.isAccessToPicture(outdoorConfig.accessToPicture)) {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.pick_title)
                    .items(new CharSequence[]{getString(R.string.pick_camera)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                            switch (position) {
                                case 0:
                                    openCameraWithPermission();
                                    break;
                            }
                        }
                    }).build();
        } else {
            dialog = new MaterialDialog.Builder(this)
                    .items(new CharSequence[]{getString(R.string.pick_camera), getString(R.string.pick_picture)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                            switch (position) {
                                case 0:
                                    openCameraWithPermission();
                                    break;
                                case 1:
                                    // Without read storage permission, the request is sent and the
                                    // album opens later from onRequestPermissionsResult under
                                    // PERMISSION_STORGE.
                                    if (!hasPermission2(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        ActivityCompat.requestPermissions(AttachmentChooseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                PERMISSION_STORGE);
                                    } else {
                                        PhotoUtils.startAlbumWithCount(AttachmentChooseActivity.this, attachmentContainer.getFiles().size());
                                    }
                                    break;
                            }
                        }
                    }).build();
        }
        dialog.show();
    }

    /**
     * Both camera and write-storage permission are required; if either is missing, both are
     * requested together and openCamera runs only after the PERMISSION_CAMERA result.
     */
    protected void openCameraWithPermission() {
        if ((!hasPermission2(Manifest.permission.CAMERA) || !hasPermission2(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(AttachmentChooseActivity.this
                    , new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    /**
     * Without outdoorConfig, the returned path is kept for onActivityResult; with it, no path is
     * stored, and the later result must supply one in its data URI or be skipped.
     */
    private void openCamera() {
        try {
            if (outdoorConfig == null) {
                capturedImagePath = PhotoUtils.takePhoto(AttachmentChooseActivity.this);
            } else {
                PhotoUtils.openCamera(AttachmentChooseActivity.this);
            }
        } catch (SecurityException ex) {
            Toast.makeText(this, "打开相机失败，请检查示例应用是否有访问相机和写入存储空间的权限", Toast.LENGTH_SHORT).show();
            Logger.error(TAG, "cannot open camera, please check your CAMERA permission", ex);
        }
    }

    /**
     * Both choices get the current pending files and a limit of 8, which matches the limit checked
     * by the file button before this dialog opens.
     */
    public void chooseFileDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .items(new CharSequence[]{getString(R.string.file_select_fromlocal),
                        getString(R.string.file_select_fromnetdisk)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                        switch (position) {
                            case 0:
                                FileExplorerLauncher.launchWithFiles(AttachmentChooseActivity.this, attachmentContainer.getPendingFiles(), 8);
                                break;
                            case 1:
                                NetDiskNavigator.getInstance().chooseFiles(AttachmentChooseActivity.this, attachmentContainer.getPendingFiles(), 8);
                                break;
                        }
                    }
                }).build();
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; for storage, the album opens with the current
        // image count, and for the camera, openCamera runs.
        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    PhotoUtils.startAlbumWithCount(this, attachmentContainer.getFiles().size());
                } catch (SecurityException ex) {
                    showToast("无法访问图库");
                    Logger.error(TAG, "cannot get access to album", ex);
                }
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("权限被禁止，无法拍照");
            }

        }
    }


    /**
     * Gson maps the response's result field to exists, which loadBlacklistStatus copies into
     * blacklisted.
     */
    public static class BlacklistResult {
        @SerializedName("result")
        public boolean exists;
    }

}
