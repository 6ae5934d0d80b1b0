/*
 * Runs the mail compose screen for a new mail, a reply, a reply-all, a forward or an opened draft.
 * initByAction reads the action from the Intent and fills recipients, subject and a quoted copy of
 * the original, which is shown as HTML in a WebView that shares the REST client's cookies. Picked
 * files are checked against a 50 MB total and handed to AttachLayout, whose listener keeps the
 * attachment id and name lists in step. Sending and draft saves post JSON built from the recipient
 * rows, subject, HTML body, inline image ids and attachments. A handler auto-saves every two
 * minutes, and draftIdentity carries the server's draft id from one save to the next so the draft
 * can be deleted after sending or on discard. Results reach other screens as EmailAbstract events
 * on EventBus.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.app.oa.mail.attachment.AttachmentListener;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.MailUtils;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class EditEmailActivity extends EmailBaseActivity {

    @BindView(R.id.ll_mail_to) ContactAutoLayout toView;
    @BindView(R.id.ll_mail_cc) ContactAutoLayout ccView;
    @BindView(R.id.ll_mail_bcc) ContactAutoLayout bccView;
    @BindView(R.id.et_mail_subject) EditText subjectView;
    @BindView(R.id.et_mail_content) EditText contentView;
    @BindView(R.id.wv_email_original) WebView originalView;
    @BindView(R.id.iv_add_attach) ImageView addAttachView;
    @BindView(R.id.ll_attachments) AttachLayout attachLayout;
    /**
     * Running byte count of the attachments, used by getMailSizeBytes for the 50 MB check. It
     * grows when a local file is picked and by each remote attachment's size, and the upload
     * listener subtracts from it.
     */
    private long attachTotalSize;

    /**
     * Intent extra key holding the ActionType. initByAction falls back to CREATE when it is
     * absent.
     */
    public static final String MAIL_ACTION = "mail.action";
    public static final String MAIL_REPLY_TO = "mail.reply_to";
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_STORGE = 18;

    /**
     * The mail being answered or forwarded, or the loaded draft. It comes from AppHelper's stash
     * and is replaced by loadForwardMail and fillDraft. buildMailJson reads its folder and
     * identity, and getMailSizeBytes reads its content.
     */
    private EmailDetailInfo detailInfo;
    /**
     * Quoted HTML that buildContentHtml appends after the typed text for every action except
     * CREATE. It is built by setupOriginalText, taken whole from a loaded draft, or replaced by
     * the result of EditOriginalActivity.
     */
    private String originalContent;

    private final long autoSaveInterval = 120 * 1000; // auto save interval: 2 minutes
    /**
     * Summary object posted on EventBus after a send or manual save. For EDIT_DRAFT it is the
     * abstract passed in the Intent.
     */
    private EmailAbstract draftAbstract;
    /**
     * Server id returned by the last successful saveMail. buildDraftJson sends it back so later
     * saves refer to the same draft, and it is deleted after a send or on discard.
     */
    private String draftIdentity;
    /**
     * Created in onCreate on the main thread. The runnable reposts itself after each run until
     * onDestroy removes it.
     */
    private Handler autoSaveHandler;
    private Runnable autoSaveRunnable;

    /**
     * attachIds and attachNames are parallel: the same index describes the same attachment, so
     * every add and remove touches both lists at that index.
     */
    private ArrayList<String> attachIds = new ArrayList<>();
    private ArrayList<String> attachNames = new ArrayList<>();
    /**
     * Ids of inline images from the original mail, sent as innerImageId so they stay part of the
     * reply or forward.
     */
    private ArrayList<String> imgIds = new ArrayList<>();
    /**
     * Default used until initByAction reads the Intent. buildMailJson and buildContentHtml branch
     * on it.
     */
    private ActionType actionType = ActionType.CREATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_email);
        ButterKnife.bind(this);

        setNaviRightListener(R.drawable.icon_send_mail, new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The send icon only sends once every pre-send check passes. When the subject is
                // empty, checkBeforeSend returns false and the confirmation dialog calls sendMail
                // itself.
                if (checkBeforeSend()) {
                    sendMail();
                }
            }
        });
        // The back arrow and the system back key both run confirmExit, so leaving always offers to
        // keep a non-empty mail.
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                confirmExit();
            }
        });
        setNaviTitle(this.getString(R.string.mail_write_email));

        // Each row's add icon is visible only while that row's text field has focus. Checking a
        // contact chip shows its address in the paired text view.
        bindContactLayout(toView, R.id.iv_add_to, R.id.tv_mail_to_addr);
        bindContactLayout(ccView, R.id.iv_add_cc, R.id.tv_mail_cc_addr);
        bindContactLayout(bccView, R.id.iv_add_bcc, R.id.tv_mail_bcc_addr);

        // Set up before any HTML is loaded, so cookies and settings are already in place when the
        // quoted original renders.
        setupWebView(originalView);
        addAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With read access already granted the picker opens at once. Otherwise the answer
                // comes back through onRequestPermissionsResult with PERMISSION_STORGE, which
                // opens the picker on a grant.
                if (hasPermission2("android.permission.READ_EXTERNAL_STORAGE")){
                    openAttachmentPicker();
                } else {
                    ActivityCompat.requestPermissions(EditEmailActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, PERMISSION_STORGE);
                }
            }
        });

        // onResult appends the name and the id together, keeping both lists at the same length and
        // order.
        attachLayout.setUploadListener(new AttachmentListener() {
            @Override
            public void onResult(String fileName, String fileId) {
                attachNames.add(fileName);
                attachIds.add(fileId);
                Logger.log("--attach-->", fileName + " / " + fileId);
            }

            @Override
            public void onFileReady(File file) {
                attachTotalSize -= file.length();
            }

            @Override
            public void onFileDeleted(File file) {
                attachTotalSize -= file.length();
            }

            @Override
            public void onProgress(String fileName, String fileId, long fileSize) {
                // Finds fileId by a linear scan and removes the matching entry from both lists. A
                // null id skips the scan, and an id that is not found leaves i equal to the size,
                // so nothing is removed. Example: ids [a, b, c] and fileId b stop at i = 1,
                // removing b and its name.
                attachTotalSize -= fileSize;
                if (fileId != null) {
                    int i = 0;
                    while (i < attachIds.size()) {
                        if (fileId.equals(attachIds.get(i))) {
                            break;
                        }
                        i++;
                    }
                    if (i < attachIds.size()) {
                        attachIds.remove(i);
                        attachNames.remove(i);
                    }
                }
            }
        });

        // Must run after ButterKnife.bind because it writes into the bound views. It may call
        // finish() and return early, and onCreate still goes on to start the timer.
        initByAction();

        // The first auto-save runs two minutes after onCreate and then every two minutes.
        // saveDraft(true) returns at once for an empty mail, but the runnable still reposts
        // itself.
        autoSaveHandler = new Handler();
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                saveDraft(true);
                autoSaveHandler.postDelayed(this, autoSaveInterval);
            }
        };
        autoSaveHandler.postDelayed(autoSaveRunnable, autoSaveInterval);
    }

    private void initByAction() {
        // Null when the activity was started without the extra.
        actionType = (ActionType) getIntent().getSerializableExtra(MAIL_ACTION);
        if (actionType == null) {
            actionType = ActionType.CREATE;
        }
        // These three actions read detailInfo from the stash filled by startAction. If it is
        // missing, a toast is shown and the activity finishes, and the return keeps the switch
        // below from using a null detail.
        if (actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL || actionType == ActionType.FORWARD) {
            detailInfo = (EmailDetailInfo) AppHelper.takeByClass(EditEmailActivity.class);
            if (detailInfo == null) {
                showToast("数据传输错误，请重试");
                finish();
                return;
            }
        }
        switch (actionType) {
            case REPLY:
                // Subject is the localized prefix, a colon and the original subject. Example:
                // prefix "P" and subject "Plan" give "P:Plan".
                String subject = getString(R.string.email_reply) + ":" + detailInfo.getSubject();
                subjectView.setText(subject);
                PersonalContact contact = new PersonalContact(detailInfo.getFromName(), detailInfo.getFromAddr());
                toView.addContactData(contact);
                // The original's inline image ids are kept so the quoted images still resolve in
                // the sent mail.
                Collections.addAll(imgIds, detailInfo.getImgIds());
                setupOriginalText(detailInfo);
                contentView.requestFocus();
                break;
            case REPLY_ALL:
                subject = getString(R.string.email_reply_all) + ":" + detailInfo.getSubject();
                subjectView.setText(subject);
                PersonalContact pc = new PersonalContact(detailInfo.getFromName(), detailInfo.getFromAddr());
                toView.addContactData(pc);
                // The sender goes to To, then every original To and Cc address except the one
                // stored for the current mail user. The Cc/Bcc rows are expanded only when there
                // was someone to copy.
                if (!detailInfo.getToContacts().isEmpty() || !detailInfo.getCcContacts().isEmpty()) {
                    String myAddr = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
                    for (PersonalContact pc2 : detailInfo.getToContacts()) {
                        if (!myAddr.equals(pc2.getEmailAddr())) {
                            toView.addContactData(pc2);
                        }
                    }
                    for (PersonalContact pc3 : detailInfo.getCcContacts()) {
                        if (!myAddr.equals(pc3.getEmailAddr())) {
                            ccView.addContactData(pc3);
                        }
                    }
                    // Same reveal as tapping tv_cc_bcc in click: the expander text is hidden and
                    // the Cc/Bcc rows are shown.
                    findViewById(R.id.tv_cc_bcc).setVisibility(View.GONE);
                    findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
                }
                Collections.addAll(imgIds, detailInfo.getImgIds());
                setupOriginalText(detailInfo);
                contentView.requestFocus();
                break;
            case FORWARD:
                // Forward does not quote the stashed detail directly. It asks the server for the
                // forward content, and detailInfo is replaced when the response arrives.
                loadForwardMail(detailInfo.getEmailIdentity(), detailInfo.getFolderId(), "forward");
                break;
            // CREATE matches no case and leaves the form empty. EDIT_DRAFT loads its content
            // through getDraft.
            case EDIT_DRAFT:
                getDraft();
                break;
        }
    }

    private void bindContactLayout(final ContactAutoLayout layout, final int iconId, final int textId) {
        layout.setEditable(true);
        layout.setEditFocusListener(new ContactAutoLayout.EditFocusListener() {
            @Override
            public void onEditFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    findViewById(iconId).setVisibility(View.VISIBLE);
                } else {
                    findViewById(iconId).setVisibility(View.INVISIBLE);
                }
            }
        });
        // Select and remove events are ignored. Only the checked state drives the address text
        // view.
        layout.setContactSelectLis(new ContactAutoLayout.SelectCallback() {
            @Override
            public void onContactSelected(View view, PersonalContact data) {}

            @Override
            public void onContactRemoved(View view, PersonalContact data) {}

            @Override
            public void onContactChecked(View view, PersonalContact data, boolean isChecked) {
                Logger.log("-->", "on contact selected " + isChecked);
                if (isChecked) {
                    setTextView(textId, data.getEmailAddr());
                    findViewById(textId).setVisibility(View.VISIBLE);
                } else {
                    findViewById(textId).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wide viewport plus overview mode fits wide mail HTML to the screen, and pinch zoom works
     * without zoom buttons. Mixed content is allowed on API 21+ so images load whatever their
     * scheme.
     */
    private void setupWebView(final WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Returning true means the WebView never navigates itself. Every tapped link is handed to
        // an ACTION_VIEW intent instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        // Copies each REST client cookie for the mail host into the WebView store as name=value,
        // so resources on the mail server load within the same session.
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> cookies = PelvaraRestClient.getCookieMap(MailUrlHelper.getMailHost());
        String cookie;
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            cookie = entry.getKey() + "=" + entry.getValue();
            cookieManager.setCookie(MailUrlHelper.getMailHostName(), cookie);
        }
        // flush() exists from API 21. Older versions persist cookies through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Posts the folder, identity and operType to writeMail.do. beforeResult dismisses the progress
     * dialog before handleResult runs. When data is null the handler does nothing, so the form
     * stays empty.
     */
    private void loadForwardMail(String originalEid, int folderId, String operType) {
        JSONObject param = new JSONObject();
        JsonUtils2.putInt(param, "folderId", folderId);
        JsonUtils2.putObject(param, "emailIdentity", originalEid);
        JsonUtils2.putObject(param, "operType", operType);
        showDialog();
        PelvaraRestClient.postWithListener(this, MailUrlHelper.buildMailUrl("action/mail/writeMail.do"),
                MailUrlHelper.getAuthParams(), param.toString(), new RetryCallback() {
                    @Override
                    public void beforeResult() {
                        dismissDialog();
                    }

                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                        if (data != null) {
                            Logger.log("--getExtra-->", data.toString());
                            detailInfo = EmailDetailInfo.formJson(JsonUtils2.getJSONObject(data, "results"));
                            String subject = getString(R.string.email_forward) + ":" + detailInfo.getSubject();
                            subjectView.setText(subject);
                            Collections.addAll(imgIds, detailInfo.getImgIds());
                            // The forwarded mail's attachments join the id and name lists, so
                            // attachFileId sends them again with the forward.
                            addRemoteAttachments(detailInfo);
                            setupOriginalText(detailInfo);
                        }
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. Pending
     * uploads are checked before failed ones. Text typed but not yet turned into a chip must be a
     * valid address if it is not blank. Example: "bob" typed in To is rejected, while a blank
     * field with chips passes.
     */
    private boolean checkBeforeSend() {
        if (!attachLayout.isUploadFinished()) {
            Toast.makeText(this, R.string.mail_error_file_uploading, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!attachLayout.isAllUploadSucceed()) {
            showToast(R.string.mail_error_file_upload_failed);
            return false;
        }
        if (!TextUtils.isEmpty(toView.getEditText().trim()) && !StringUtils.isEmail(toView.getEditText())) {
            Toast.makeText(this, "收件人邮箱地址不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(ccView.getEditText().trim()) && !StringUtils.isEmail(ccView.getEditText())) {
            Toast.makeText(this, "抄送人邮箱地址不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(bccView.getEditText().trim()) && !StringUtils.isEmail(bccView.getEditText())) {
            Toast.makeText(this, "密送人邮箱地址不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        // At least one recipient is required across all three rows, either as a chip or as typed
        // text.
        if (TextUtils.isEmpty(toView.getEditText().trim()) && toView.getContactDatas().isEmpty()
                && TextUtils.isEmpty(ccView.getEditText().trim()) && ccView.getContactDatas().isEmpty()
                && TextUtils.isEmpty(bccView.getEditText().trim()) && bccView.getContactDatas().isEmpty()) {
            Toast.makeText(this, R.string.mail_send_error_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A blank subject returns false but shows a dialog. Its confirm button sends anyway and
        // its cancel button only closes the dialog.
        if (TextUtils.isEmpty(subjectView.getText().toString().trim())) {
            showDialog(getString(R.string.mail_warring_subject), true, getString(R.string.mail_warring_send_with_no_subject),
                    getString(R.string.mail_ok), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                            sendMail();
                        }

                    }, getString(R.string.mail_cancel), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    private JSONObject buildMailJson() {
        JSONObject params = new JSONObject();
        try {
            JSONArray toArray = new JSONArray();
            for (PersonalContact pc : toView.getContactDatas()) {
                toArray.put(MailUtils.formatNameWithEmail(pc.getContactName(), pc.getEmailAddr()));
            }
            String toAddr = toView.getEditText();
            if (!TextUtils.isEmpty(toAddr) && StringUtils.isEmail(toAddr)) {
                toArray.put(MailUtils.formatNameWithEmail(toAddr, toAddr));
            }
            params.put("to", toArray);
            JSONArray ccArray = new JSONArray();
            for (PersonalContact pc : ccView.getContactDatas()) {
                ccArray.put(MailUtils.formatNameWithEmail(pc.getContactName(), pc.getEmailAddr()));
            }
            String ccAddr = ccView.getEditText();
            if (!TextUtils.isEmpty(ccAddr) && StringUtils.isEmail(ccAddr)) {
                ccArray.put(MailUtils.formatNameWithEmail(ccAddr, ccAddr));
            }

            params.put("cc", ccArray);

            JSONArray bccArray = new JSONArray();
            for (PersonalContact pc : bccView.getContactDatas()) {
                bccArray.put(MailUtils.formatNameWithEmail(pc.getContactName(), pc.getEmailAddr()));
            }
            String bccAddr = bccView.getEditText();
            if (!TextUtils.isEmpty(bccAddr) && StringUtils.isEmail(bccAddr)) {
                bccArray.put(MailUtils.formatNameWithEmail(bccAddr, bccAddr));
            }
            params.put("bcc", bccArray);
            // The subject is trimmed. The id and name arrays copy the lists in their current
            // order, so the index pairing reaches the server unchanged.
            params.put("subject", subjectView.getText().toString().trim())
                    .put("text", buildContentHtml())
                    .put("innerImageId", new JSONArray(imgIds))
                    .put("attachFileId", new JSONArray(attachIds))
                    .put("attachFileName", new JSONArray(attachNames));

            // Reply and reply-all send the original's folder and identity with their operType.
            // Forward sends only the folder and operType. CREATE and EDIT_DRAFT add nothing here.
            switch (actionType) {
                case REPLY:
                    params.put("operType", "reply");
                    params.put("folderId", detailInfo.getFolderId());
                    params.put("originalEid", detailInfo.getEmailIdentity());
                    break;
                case REPLY_ALL:
                    params.put("operType", "replyall");
                    params.put("folderId", detailInfo.getFolderId());
                    params.put("originalEid", detailInfo.getEmailIdentity());
                    break;
                case FORWARD:
                    params.put("folderId", detailInfo.getFolderId());
                    params.put("operType", "forward");
            }
        } catch (JSONException exp) {
            Logger.log(getClass().getName(), exp.toString());
        }
        return params;
    }

    /**
     * Reuses the send JSON but overwrites folderId with 4, the same folder deleteFromDraftFolder
     * targets. emailIdentity is added only after an earlier save has set draftIdentity.
     */
    private JSONObject buildDraftJson() {
        JSONObject params = buildMailJson();
        try {
            params.put("folderId", 4);
            if (!TextUtils.isEmpty(draftIdentity)) {
                params.put("emailIdentity", draftIdentity);
            }
        } catch (JSONException exp) {
            Logger.log(getClass().getName(), exp.toString());
        }
        return params;
    }

    /**
     * The dialog is dismissed first in handleResult. On success, EDIT_DRAFT deletes the draft it
     * opened and posts its abstract with folderId -1. Other actions post a new abstract with
     * folder 2, read status 1 and the id from results. An auto-saved draft is then deleted and the
     * activity finishes. A null data goes to onSendFailed.
     */
    private void sendMail() {
        showDialog();
        PelvaraRestClient.postWithListener(this, MailUrlHelper.buildMailUrl("action/mail/sendMail.do"),
                MailUrlHelper.getAuthParams(), buildMailJson().toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                        dismissDialog();
                        if (data != null) {
                            showToast(R.string.mail_send_succeed);
                            // sent: notify listeners with the updated mail abstract
                            if (actionType.equals(ActionType.EDIT_DRAFT)) {
                                deleteFromDraftFolder(draftAbstract.getEid());
                                draftAbstract.setFolderId(-1);
                                EventBus.getDefault().post(draftAbstract);
                            } else {
                                draftAbstract = new EmailAbstract();
                                draftAbstract.setCreateTime(System.currentTimeMillis());
                                draftAbstract.setSubject(subjectView.getText().toString().trim());
                                draftAbstract.setToName(MailUtils.joinContactNames(toView.getContactDatas(), ","));
                                draftAbstract.setFolderId(2);
                                draftAbstract.setReadStatus(1);
                                draftAbstract.setEid(JsonUtils.getString(data, "results"));
                                EventBus.getDefault().post(draftAbstract);
                            }
                            if (!TextUtils.isEmpty(draftIdentity)) {
                                deleteFromDraftFolder(draftIdentity);
                            }
                            finish();
                            return;
                        }
                        onSendFailed(code, msg);
                    }
                });
    }

    /**
     * Newlines become </br> tags. Every action but CREATE then adds </br> and originalContent.
     * Example: "Hi\nBob" with CREATE gives "Hi</br>Bob". The default branch treats any other type
     * like CREATE.
     */
    private String buildContentHtml() {
        String content = "";
        switch (actionType) {
            case CREATE:
                content = contentView.getText().toString().replace("\n", "</br>");
                break;
            case REPLY:
            case REPLY_ALL:
            case FORWARD:
            case EDIT_DRAFT:
                content = contentView.getText().toString().replace("\n", "</br>") + "</br>" + originalContent;
                break;
            default:
                content = contentView.getText().toString().replace("\n", "</br>");
                break;
        }
        return content;
    }

    private void openAttachmentPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORGE) {
            // An empty grantResults, which happens when the request is interrupted, is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAttachmentPicker();
            } else {
                showToast("权限被禁止，无法选择附件");
            }
        }
    }

    /**
     * An empty mail returns before any request. Auto-saves stay silent, with no dialog and no
     * failure toast. Every successful save stores the returned id in draftIdentity, but only
     * manual saves post abstracts, show the toast and finish. For EDIT_DRAFT, the opened draft is
     * deleted and posted with folderId -1, then reposted under the new id in folder 4.
     */
    public void saveDraft(final boolean isAutoSave) {
        if (isEmptyMail()) {
            //empty edit mail
            return;
        }
        if (!isAutoSave) {
            showDialog();
        }
        PelvaraRestClient.postWithListener(this, MailUrlHelper.buildMailUrl("action/mail/saveMail.do"),
                MailUrlHelper.getAuthParams(), buildDraftJson().toString(), new RetryCallback() {
                    @Override
                    public void beforeResult() {
                        if (!isAutoSave) {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                        if (data != null) {
                            draftIdentity = JsonUtils.getString(data, "results");
                            if (!isAutoSave) {
                                if (actionType.equals(ActionType.EDIT_DRAFT)) {
                                    //remove the old draft
                                    deleteFromDraftFolder(draftAbstract.getEid());
                                    EmailAbstract removed = new EmailAbstract();
                                    removed.setEid(draftAbstract.getEid());
                                    removed.setFolderId(-1);
                                    EventBus.getDefault().post(removed);
                                    //post the updated draft
                                    draftAbstract.setSubject(subjectView.getText().toString().trim());
                                    draftAbstract.setToName((MailUtils.joinContactNames(toView.getContactDatas(), ",")));
                                    draftAbstract.setCreateTime(System.currentTimeMillis());
                                    draftAbstract.setEid(draftIdentity);
                                    draftAbstract.setFolderId(4);
                                    EventBus.getDefault().post(draftAbstract);
                                } else {
                                    draftAbstract = new EmailAbstract();
                                    draftAbstract.setEid(draftIdentity);
                                    draftAbstract.setFolderId(4);
                                    draftAbstract.setCreateTime(System.currentTimeMillis());
                                    draftAbstract.setSubject(subjectView.getText().toString().trim());
                                    draftAbstract.setToName((MailUtils.joinContactNames(toView.getContactDatas(), ",")));
                                    draftAbstract.setReadStatus(1);
                                    EventBus.getDefault().post(draftAbstract);
                                }
                                showToast("保存成功！");
                                finish();
                            }
                        } else {
                            if (!isAutoSave) {
                                showToast(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Saves the current mail to the draft folder with a visible dialog. It shows the given message
     * on success and the generic send-failure message otherwise. draftIdentity is not updated
     * here.
     */
    public void saveSendFailDraft(@StringRes final int msgResId) {
        showDialog();
        PelvaraRestClient.postWithListener(this, MailUrlHelper.buildMailUrl("action/mail/saveMail.do"),
                MailUrlHelper.getAuthParams(), buildDraftJson().toString(), new RetryCallback() {
                    @Override
                    public void beforeResult() {
                        dismissDialog();
                    }

                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                        if (data != null) {
                            showToast(msgResId);
                        } else {
                            showToast(R.string.mail_send_failed);
                        }
                    }
                });
    }

    /**
     * Reads the abstract stored under mail.info.abstract by the abstract form of startAction. It
     * requests the full mail with its id, folder and read status, fills the form on success and
     * shows the server message on failure.
     */
    public void getDraft() {
        draftAbstract = (EmailAbstract) getIntent().getSerializableExtra("mail.info.abstract");
        JSONObject params = new JSONObject();
        try {
            params.put("emailIdentity", draftAbstract.getEid());
            params.put("folderId", draftAbstract.getFolderId());
            params.put("status", draftAbstract.getReadStatus());
        } catch (JSONException exp) {
            Logger.log(getClass().getName(), exp.toString());
        }
        PelvaraRestClient.postWithListener(this, MailUrlHelper.buildMailUrl("action/mail/mailInfo.do"),
                MailUrlHelper.getAuthParams(), params.toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                        if (data != null) {
                            fillDraft(JsonUtils.getJSONObject(data, "results"));
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Recipient rows are replaced with the draft's lists. The whole saved body becomes
     * originalContent in the WebView while the content field stays empty, so new typing goes
     * before it on the next save or send.
     */
    private void fillDraft(JSONObject results) {
        detailInfo = EmailDetailInfo.formJson(results);
        toView.setContactDatas(detailInfo.getToContacts());
        ccView.setContactDatas(detailInfo.getCcContacts());
        bccView.setContactDatas(detailInfo.getBccContacts());
        subjectView.setText(detailInfo.getSubject());
        originalContent = detailInfo.getMailContent();
        loadOriginalHtml(originalContent);
        findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);
        Collections.addAll(imgIds, detailInfo.getImgIds());
        addRemoteAttachments(detailInfo);
    }

    /**
     * Recipients are ignored. Only subject, body text and attachment ids count, and
     * whitespace-only text is empty. Example: a mail with recipients and nothing else exits
     * without the save prompt and is skipped by auto-save.
     */
    public boolean isEmptyMail() {
        return TextUtils.isEmpty(subjectView.getText().toString().trim())
                && TextUtils.isEmpty(contentView.getText().toString().trim())
                && attachIds.isEmpty();
    }

    /**
     * Remote attachments join the same parallel id and name lists as uploads, and their sizes
     * count toward the 50 MB limit. sizes and urls are indexed from the first loaded attachment,
     * which follows those already in the lists.
     */
    private void addRemoteAttachments(EmailDetailInfo detailInfo) {
        int start = attachNames.size();
        Collections.addAll(attachIds, detailInfo.getAttachIds());
        Collections.addAll(attachNames, detailInfo.getAttachNames());
        long[] sizes = detailInfo.getAttachSizes();
        String[] urls = detailInfo.getAttachUrls();
        // Example: one upload already listed and two remote attachments give start = 1. The loop
        // visits i = 1 and 2 and reads sizes[0] and sizes[1].
        for (int i = start; i < attachNames.size(); i++) {
            attachTotalSize += sizes[i - start];
            attachLayout.addRemoteAttach(attachNames.get(i), attachIds.get(i),
                    sizes[i - start], urls[i - start], true);
        }
    }

    /**
     * Builds the quoted block: two breaks and a forward or reply header for those actions, then
     * From, date, subject, and To and Cc lines only when those lists are non-empty. The original
     * body comes last.
     */
    public void setupOriginalText(EmailDetailInfo detailInfo) {
        StringBuilder sb = new StringBuilder();

        if (actionType == ActionType.FORWARD) {
            sb.append("</br></br>").append(getString(R.string.email_forward_header));
        } else if (actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL) {
            sb.append("</br></br>").append(getString(R.string.email_reply_header));
        }
        // Header values are plain text placed inside HTML, so they are encoded. The body appended
        // at the end is already HTML and goes in as is.
        sb.append("</br>").append(getString(R.string.mail_from)).append(": ").append(" <b>")
                .append(escapeHtml(detailInfo.getFromName())).append("</b>")
                .append("&lt;").append(escapeHtml(detailInfo.getFromAddr())).append("&gt;</br>")
                .append(getString(R.string.email_date)).append(": ").append(" ")
                .append(DateUtils.formatTime(detailInfo.getSendTime(), "yyyy年M月d日 HH:mm:ss"))
                .append("</br>").append(getString(R.string.mail_subject)).append(": ").append(" ")
                .append(escapeHtml(detailInfo.getSubject()));

        String[] toAddrs = detailInfo.getToAddrs();
        if (toAddrs.length > 0) {
            sb.append("</br>").append(getString(R.string.mail_to)).append(": ").append(" ");
            // Addresses are joined with ", " and none is written before the first. Example: [a, b]
            // gives "a, b".
            for (int i = 0; i < toAddrs.length; i++) {
                if (i > 0)
                    sb.append(", ").append(escapeHtml(toAddrs[i]));
                else
                    sb.append(escapeHtml(toAddrs[i]));
            }
        }
        String[] ccAddrs = detailInfo.getCcAddrs();
        if (ccAddrs.length > 0) {
            sb.append("</br>").append(getString(R.string.mail_cc)).append(": ").append(" ");
            for (int i = 0; i < ccAddrs.length; i++) {
                if (i > 0)
                    sb.append(", ").append(escapeHtml(ccAddrs[i]));
                else
                    sb.append(escapeHtml(ccAddrs[i]));
            }
        }
        sb.append("</br>").append(detailInfo.getMailContent());
        originalContent = sb.toString();
        loadOriginalHtml(originalContent);
        findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);
    }

    /**
     * Null is passed through as null. Other text has HTML special characters encoded by
     * TextUtils.htmlEncode.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Using the mail host as base URL makes relative links and images resolve against the mail
     * server, where the copied cookies apply.
     */
    private void loadOriginalHtml(String content) {
        originalView.setVisibility(View.VISIBLE);
        originalView.loadDataWithBaseURL(MailUrlHelper.getMailHost(),
                wrapHtmlBody(content), "text/html", "UTF-8", null);
    }

    /**
     * Adds a device-width viewport with user zoom, keeps images at their natural size, sets a grey
     * background, and places the content inside the body.
     */
    private String wrapHtmlBody(String originalContent) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">");
        sb.append("<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> <style>img{width:auto; height:auto;}</style></head>");
        sb.append("<body bgcolor=\"#F7F7F7\">");
        sb.append(originalContent);
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * Saves a silent draft first so the typed mail is kept after a failure. This one error code
     * gets a dedicated message, and any other code shows the server message.
     */
    private void onSendFailed(String code, String msg) {
        saveDraft(true);
        Logger.log("--send fail-->", "code: " + code + "  msg: " + msg);
        if ("senderr-SEND_MAIL_002".equals(code)) {
            showToast(R.string.email_update_pass_toast);
        } else {
            showToast(msg);
        }
    }

    /**
     * Sum of the original mail content's bytes (only when detailInfo is set), the attachment
     * running total and the typed text's bytes in the default charset. Example: 1,000 + 2,000,000
     * + 300 = 2,001,300.
     */
    private long getMailSizeBytes() {
        long originalSize = detailInfo != null ? detailInfo.getMailContent().getBytes().length : 0;
        return originalSize + attachTotalSize +
                contentView.getText().toString().getBytes().length;
    }

    /**
     * Sends single-element arrays for folder 4 and the id. The application context keeps the
     * request independent of this activity, which usually finishes right after calling it, and the
     * result is ignored.
     */
    private void deleteFromDraftFolder(final String emailIdentity) {
        JSONObject params = new JSONObject();
        JsonUtils2.putObject(params, "folderIds", new JSONArray().put(4));
        JsonUtils2.putObject(params, "emailIdentitys", new JSONArray().put(emailIdentity));
        PelvaraRestClient.postWithListener(AppHelper.application, MailUrlHelper.buildMailUrl("action/index/delMailMulF.do"),
                MailUrlHelper.getAuthParams(), params.toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String msg, JSONObject data, JSONArray array, String code) {
                    }
                });
    }

    /**
     * An empty mail just finishes. Otherwise the action sheet's save item calls saveDraft(false),
     * which finishes on success. The discard item deletes any auto-saved draft and finishes.
     */
    private void confirmExit() {
        if (isEmptyMail()) {
            finish();
            return;
        }
        ArrayList<ActionSheetItem> itemLists = new ArrayList<>();
        itemLists.add(new ActionSheetItem("保存到草稿箱", R.color.official_blue, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                saveDraft(false);
            }
        }));
        itemLists.add(new ActionSheetItem("不保存", R.color.color_red, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                if (draftIdentity != null) {
                    deleteFromDraftFolder(draftIdentity);
                }
                EditEmailActivity.this.finish();
            }
        }));
        ActionSheetDialog dialog = new ActionSheetDialog(EditEmailActivity.this, itemLists, true);
        dialog.setDismissOnClick(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Removing the runnable stops the auto-save from firing after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        Logger.log("--on destroy-->", autoSaveHandler.toString());
        autoSaveHandler.removeCallbacks(autoSaveRunnable);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.iv_add_to, R.id.tv_cc_bcc, R.id.iv_add_cc, R.id.iv_add_bcc, R.id.tv_edit_original})
    void click(View view) {
        switch (view.getId()) {
            case R.id.iv_add_to:
                MailContactActivity.invoke(this, toView.getContactDatas(), new MailContactBookParam.MailSelectCallback() {
                    @Override
                    public boolean onSelect(List<PersonalContact> list, int accountId) {
                        toView.setContactDatas(list);
                        toView.requestEditFocus();
                        return true;
                    }
                });
                StatisticFacade.trackEvent("M00085");
                break;
            case R.id.tv_cc_bcc:
                view.setVisibility(View.GONE);
                findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
                ccView.requestEditFocus();
                break;
            case R.id.iv_add_cc:
                MailContactActivity.invoke(this, ccView.getContactDatas(), new MailContactBookParam.MailSelectCallback() {
                    @Override
                    public boolean onSelect(List<PersonalContact> list, int accountId) {
                        ccView.setContactDatas(list);
                        ccView.requestEditFocus();
                        return true;
                    }
                });
                StatisticFacade.trackEvent("M00085");
                break;
            case R.id.iv_add_bcc:
                MailContactActivity.invoke(this, bccView.getContactDatas(), new MailContactBookParam.MailSelectCallback() {
                    @Override
                    public boolean onSelect(List<PersonalContact> list, int accountId) {
                        bccView.setContactDatas(list);
                        bccView.requestEditFocus();
                        return true;
                    }
                });
                StatisticFacade.trackEvent("M00085");
                break;
            // The edited original comes back under request code 110 in onActivityResult.
            case R.id.tv_edit_original:
                EditOriginalActivity.startAction(this, originalContent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 111 && data != null) {
            String filePath = FileUtils.getPathFromUri(data.getData());
            if (filePath != null) {
                File file = new File(filePath);
                // Example: a mail at 49 MB (51,380,224 bytes) plus a 2 MB file reaches 53,477,376,
                // which is over 52,428,800, so the file is refused.
                long fileSize = getMailSizeBytes() + file.length();
                // whole mail (content plus attachments) is limited to 50 MB
                if (fileSize > 52428800L) {
                    showToast(R.string.mail_attach_too_large);
                } else {
                    // The size is counted as soon as the file is accepted. Its id joins the lists
                    // only when the listener's onResult reports it.
                    attachTotalSize += file.length();
                    attachLayout.addLocalAttach(file);
                }
            }
        } else if (requestCode == 110 && data != null) {
            // The edited text comes from the stash keyed by EditOriginalActivity and replaces
            // originalContent, which buildContentHtml then sends.
            originalContent = (String) AppHelper.takeByClass(EditOriginalActivity.class);
            loadOriginalHtml(originalContent);
        }
    }

    /**
     * The detail object is handed over through AppHelper's stash, not the Intent.
     * initByAction takes it back by the same class key.
     */
    public static void startAction(Context context, @NonNull EmailDetailInfo detailInfo, ActionType actionType) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, actionType);
        AppHelper.stashByClass(EditEmailActivity.class, detailInfo);
        context.startActivity(intent);
    }

    /**
     * getDraft reads the abstract back under the same key, mail.info.abstract.
     */
    public static void startAction(Context context, @NonNull EmailAbstract emailAbstract, ActionType actionType) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, actionType);
        intent.putExtra("mail.info.abstract", emailAbstract);
        context.startActivity(intent);
    }

    /**
     * Starts an empty compose screen with the CREATE action.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, ActionType.CREATE);
        context.startActivity(intent);
    }
}
