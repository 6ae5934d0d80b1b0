/*
 * Shows one email in full, starting from a list-row summary passed in the launching Intent.
 * onCreate fills the header from that summary, sets up the WebView and asks the mail server for
 * the full message. A successful load is stored in emailDetail, and bindDetail renders it. The
 * star, move, trash, delete and read-state actions are sent as JSON requests. Each action updates
 * the shared emailAbstract only when the server answers "SUCCESS", then posts it on EventBus so
 * that subscribers can update their copies; trash and delete also close the screen.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.util.MailFolderDialog;
import com.pelvara.app.oa.mail.util.MailMovePopup;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Activity for view full content of one email
 */
public class ViewEmailActivity extends EmailBaseActivity {

    /**
     * Intent extra key for the serialized summary; actionStart writes it and onCreate reads it
     * back with getSerializableExtra.
     */
    public static final String EMAIL_ABSTRACT = "mail.email_abstract";

    /**
     * The summary this screen was opened with. Successful actions mutate its star flag, read
     * status or folder id and repost the same object on EventBus.
     */
    private EmailAbstract emailAbstract;
    /**
     * Stays null until a detail request succeeds and bindDetail parses the response; the click
     * handlers, trash, star, move and reply paths all read from it.
     */
    private EmailDetailInfo emailDetail;
    private WebView contentWebView;
    private AttachLayout attachLayout;
    /**
     * Passed unchanged to every addRemoteAttach call; nothing in this class assigns it after
     * initialisation.
     */
    private boolean autoDownload = false;

    /**
     * Builds the launching Intent with the summary as a Serializable extra; the summary must not
     * be null, because onCreate finishes at once without it.
     */
    public static void actionStart(Context activity, @NonNull EmailAbstract abstractItem) {
        Intent intent = new Intent(activity, ViewEmailActivity.class);
        intent.putExtra(EMAIL_ABSTRACT, abstractItem);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and ButterKnife bound before any findViewById call or @OnClick
        // binding can find its views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_view_email);
        ButterKnife.bind(this);
        setTitle(R.string.mail_content_detail);
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        setNaviTitle(getString(R.string.mail_content_detail));

        // The WebView is configured, cookies included, before loadMailDetail can push content into
        // it.
        contentWebView = (WebView) findViewById(R.id.re_mail_content);
        setupWebView(contentWebView);

        // A missing or wrong extra ends the screen here; the return stops the remaining steps,
        // which all dereference emailAbstract.
        emailAbstract = (EmailAbstract) getIntent().getSerializableExtra(EMAIL_ABSTRACT);
        if (emailAbstract == null) {
            finish();
            return;
        }
        if (emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
        }

        // Kept in a field because showAttachments adds rows to it and onActivityResult later marks
        // a row as downloaded.
        attachLayout = (AttachLayout) findViewById(R.id.mail_attachments);

        // A flag of 1 shows the mark icon and labels the button as cancel-star; any other value
        // hides the icon and offers starring, matching the flip toggleStar performs.
        if (emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
            setTextView(R.id.mail_star, R.string.mail_cancel_star);
        } else {
            findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
            setTextView(R.id.mail_star, R.string.mail_list_starmark);
        }
        // The summary fills the header at once while the detail request runs; bindDetail later
        // overwrites the same views with server data.
        showAbstract(emailAbstract);
        loadMailDetail();
    }

    /**
     * Fills the simple header from list data only: subject, a formatted sender and the attachment
     * count.
     */
    private void showAbstract(EmailAbstract abstractInfo) {
        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, abstractInfo.getSubject());
        Spanned fromSender = Html.fromHtml(abstractInfo.getFromName() + "<font color='#999999'>&lt;" + abstractInfo.getFromAddr() + "&gt</font>");
        setTextView(R.id.tv_mail_from, fromSender);
        // A count of zero or below hides the count with INVISIBLE, which keeps its layout space so
        // neighbouring views do not shift.
        if (abstractInfo.getAttachNum() > 0) {
            setTextView(R.id.tv_mail_attach_count, "" + abstractInfo.getAttachNum());
        } else {
            findViewById(R.id.tv_mail_attach_count).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the full message, identified by the summary's id and folder, and sends its current
     * read status. On success it hands the inner "results" object to bindDetail.
     */
    private void loadMailDetail() {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("emailIdentity", emailAbstract.getEid());
            reqParams.put("folderId", emailAbstract.getFolderId());
            reqParams.put("status", emailAbstract.getReadStatus());
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with whatever keys were
            // added before the failure.
            Logger.log(getClass().getName(), e.toString());
        }
        // The progress dialog opened here is closed in beforeResult, which runs before
        // handleResult whatever the outcome.
        showDialog();
        PelvaraRestClient.request(ViewEmailActivity.this, MailUrlHelper.buildMailUrl("action/mail/mailInfo.do"),
                MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                    @Override
                    public void beforeResult() {
                        dismissDialog();
                    }

                    @Override
                    public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {
                        // On a null result the server message is shown; otherwise bindDetail runs
                        // first and markRead(true) after it, an order that matters because
                        // markRead reads emailDetail. Only an unread summary, read status 0,
                        // triggers the silent mark-as-read.
                        if (results != null) {
                            //渲染内容
                            bindDetail(JsonUtils.getJSONObject(results, "results"));
                            //标记已读
                            if (emailAbstract.getReadStatus() == 0)
                                markRead(true);
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Parses the response into emailDetail, refreshes both headers, fills the recipient rows and
     * send time, loads the body and attachments, and reveals the bottom bar only at the end of a
     * successful bind.
     */
    private void bindDetail(JSONObject mailContent) {
        emailDetail = EmailDetailInfo.formJson(mailContent);
        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, emailDetail.getSubject());
        Spanned fromSender = Html.fromHtml(emailDetail.getFromName() + "<font color='#999999'>&lt;" + emailDetail.getFromAddr() + "&gt</font>");
        setTextView(R.id.tv_mail_from, fromSender);
        setTextView(R.id.tv_mail_sender, fromSender);
        // Both count labels share the value; with no attachments the first block turns INVISIBLE
        // and the second GONE, so only the second frees its space.
        if (emailDetail.getAttachCount() > 0) {
            setTextView(R.id.tv_mail_attach_count, "" + emailDetail.getAttachCount());
            setTextView(R.id.tv_mail_attach_count_2, "" + emailDetail.getAttachCount());
        } else {
            findViewById(R.id.layout_mail_attach_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_mail_attach_2).setVisibility(View.GONE);
        }
        // Each recipient row is hidden when empty and shows at most ten contacts. With 14 To
        // contacts, subList(0, 10) shows entries 0 to 9 and makes view_all_to visible; tapping it
        // opens the full name and address arrays. Exactly 10 fits and hides the link.
        if (emailDetail.getToContacts().isEmpty()) {
            findViewById(R.id.layout_mail_to).setVisibility(View.GONE);
        } else {
            ContactAutoLayout toContacts = (ContactAutoLayout) findViewById(R.id.ll_mail_to);
            if (emailDetail.getToContacts().size() > 10) {
                toContacts.addNormalContact(emailDetail.getToContacts().subList(0, 10));
                findViewById(R.id.view_all_to).setVisibility(View.VISIBLE);
            } else {
                toContacts.addNormalContact(emailDetail.getToContacts());
                findViewById(R.id.view_all_to).setVisibility(View.GONE);
            }
        }
        // Cc follows the same ten-contact limit and view-all rule as To.
        if (emailDetail.getCcContacts().isEmpty()) {
            findViewById(R.id.layout_mail_cc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout ccContacts = (ContactAutoLayout) findViewById(R.id.ll_mail_cc);
            if (emailDetail.getCcContacts().size() > 10) {
                ccContacts.addNormalContact(emailDetail.getCcContacts().subList(0, 10));
                findViewById(R.id.view_all_cc).setVisibility(View.VISIBLE);
            } else {
                ccContacts.addNormalContact(emailDetail.getCcContacts());
                findViewById(R.id.view_all_cc).setVisibility(View.GONE);
            }
        }
        // Bcc follows the same ten-contact limit and view-all rule as To.
        if (emailDetail.getBccContacts().isEmpty()) {
            findViewById(R.id.layout_mail_bcc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout bccContacts = (ContactAutoLayout) findViewById(R.id.ll_mail_bcc);
            if (emailDetail.getBccContacts().size() > 10) {
                bccContacts.addNormalContact(emailDetail.getBccContacts().subList(0, 10));
                findViewById(R.id.view_all_bcc).setVisibility(View.VISIBLE);
            } else {
                bccContacts.addNormalContact(emailDetail.getBccContacts());
                findViewById(R.id.view_all_bcc).setVisibility(View.GONE);
            }
        }
        // The pattern gives month and day without zero padding and a 24-hour time padded to two
        // digits, so the ninth of March at 9:05:07 ends in 3月9日 09:05:07.
        setTextView(R.id.tv_mail_send_time, DateUtils.formatTime(emailDetail.getSendTime(), "yyyy年M月d日 HH:mm:ss"));
        // The body is rendered before the attachment rows are added, and only after emailDetail is
        // set.
        loadContent(emailDetail.getMailContent());
        showAttachments();
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Fits the mail page to the screen width with pinch zoom and no on-screen zoom buttons, and
     * lets pages mix secure and insecure resources. Link taps open outside the app, and the REST
     * client's cookies for the mail host are copied into the WebView cookie store.
     */
    private void setupWebView(WebView mailContent) {

        WebSettings settings = mailContent.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        // setMixedContentMode exists only from API 21 on, so older devices keep their default
        // behaviour.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Every navigation the page starts goes to an external ACTION_VIEW Intent. Returning true
        // keeps the WebView on the mail body, and a URL no app can open is only logged.
        mailContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(getClass().getName(), e.toString());
                }
                return true;
            }
        });
        // Resources the body loads from the mail host, the same host used as base URL in
        // loadContent, then carry the cookies the REST client holds for it.
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> cookieMap = PelvaraRestClient.getCookieMap(MailUrlHelper.getMailHost());
        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
            cookieManager.setCookie(MailUrlHelper.getMailHost(), entry.getKey() + "=" + entry.getValue());
        }
        // flush persists cookies on API 21 and later; older versions need a CookieSyncManager
        // instance created before sync can be called.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    private void loadContent(String content) {
        // The mail host as base URL makes relative links and image paths in the body resolve
        // against that server; a null history URL leaves no back entry.
        contentWebView.loadDataWithBaseURL(MailUrlHelper.getMailHost(), wrapHtml(content), "text/html", "UTF-8", null);
    }

    /**
     * Inserts the body fragment as-is into an XHTML document with a device-width viewport that
     * still allows user zoom, and sets images to width and height auto.
     */
    private String wrapHtml(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> <style>img{width:auto; height:auto;}</style></head><body>" + content + "</body></html>";
    }

    /**
     * Runs only when the count is positive and at least one id exists. The loop then reads index i
     * from four parallel arrays, so each must hold at least getAttachCount() entries. Each URL is
     * made absolute by prefixing the mail host, so host H and path /a/1 become H/a/1.
     */
    private void showAttachments() {
        if (emailDetail.getAttachCount() > 0 && emailDetail.getAttachIds().length > 0) {
            String[] names = emailDetail.getAttachNames();
            String[] urls = emailDetail.getAttachUrls();
            long[] sizes = emailDetail.getAttachSizes();
            String[] ids = emailDetail.getAttachIds();
            for (int i = 0; i < emailDetail.getAttachCount(); i++) {
                attachLayout.addRemoteAttach(names[i], ids[i], sizes[i], MailUrlHelper.getMailHost() + urls[i], autoDownload);
            }
        }

    }

    /**
     * ButterKnife routes taps on all nine views here. Fold and unfold swap the simple and complete
     * headers, the view-all links open the full recipient list, and the remaining cases start
     * server actions that rely on emailDetail.
     */
    @OnClick({R.id.tv_mail_unfold_header, R.id.tv_mail_fold_header, R.id.view_all_to, R.id.view_all_cc, R.id.view_all_bcc
            , R.id.mail_trash, R.id.mail_more, R.id.mail_reply_or_transmit, R.id.mail_star})
    void onClick(View target) {
        switch (target.getId()) {
            case R.id.tv_mail_unfold_header:
                findViewById(R.id.ll_mail_simple_header).setVisibility(View.GONE);
                findViewById(R.id.ll_mail_complete_header).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_mail_fold_header:
                findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_mail_complete_header).setVisibility(View.GONE);
                break;

            case R.id.view_all_to:
                DisplayContactActivity.startContact(this, emailDetail.getToNames(), emailDetail.getToAddrs(), getString(R.string.mail_to));
                break;
            case R.id.view_all_cc:
                DisplayContactActivity.startContact(this, emailDetail.getCcNames(), emailDetail.getCcAddrs(), getString(R.string.mail_cc));
                break;
            case R.id.view_all_bcc:
                DisplayContactActivity.startContact(this, emailDetail.getBccNames(), emailDetail.getBccAddrs(), getString(R.string.mail_bcc));
                break;

            case R.id.mail_star:
                toggleStar();
                break;
            case R.id.mail_reply_or_transmit:
                showReplyMenu();
                break;
            case R.id.mail_trash:
                // Folder 3 is the one moveToTrash sends mail to. A message already there is
                // deleted permanently after a confirm dialog; anywhere else it is moved there at
                // once. The null checks guard the inherited dialog field before dismissing it.
                if (3 == emailDetail.getFolderId()) {//在垃圾箱中 则直接删除邮件
                    //弹出对话框 询问用户
                    showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                            deleteEmail();
                        }
                    }, getString(R.string.mail_cancel), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                        }
                    });
                } else {//移动到垃圾箱
                    moveToTrash();
                }
                break;
            case R.id.mail_more:
                showMoreMenu();
        }
    }

    /**
     * Moves the message from its current folder to folder 3. Only an exact "SUCCESS" answer
     * updates the summary's folder, posts it and closes the screen. Because the request sits
     * inside the try, a JSON failure logs and sends nothing.
     */
    private void moveToTrash() {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("srcFolderId", emailDetail.getFolderId());
            reqParams.put("destFolderId", 3);
            reqParams.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
            PelvaraRestClient.request(this, MailUrlHelper.buildMailUrl("/action/index/moveMail.do"),
                    MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                        @Override
                        public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {
                            if ((results != null) && "SUCCESS".equals(JsonUtils.getString(results, "results"))) {
                                showToast(R.string.email_option_succeed);
                                emailAbstract.setFolderId(3);
                                EventBus.getDefault().post(emailAbstract);
                                finish();
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
    }

    /**
     * The endpoint follows the summary's flag: 0 stars the message, any other value unstars it.
     * After a "SUCCESS" answer the flag flips (1 to 0, anything else to 1) and the icon and button
     * label follow. Starting from 0, the star endpoint is called, the flag becomes 1 and the icon
     * appears.
     */
    private void toggleStar() {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("folderIds", new JSONArray().put(emailDetail.getFolderId()));
            reqParams.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
        PelvaraRestClient.request(ViewEmailActivity.this, emailAbstract.getMarkFlag() == 0 ? MailUrlHelper.buildMailUrl("action/index/setStaredMulF.do") : MailUrlHelper.buildMailUrl("action/index/setUnstaredMulF.do"),
                MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {

                        if ((results != null) && "SUCCESS".equals(JsonUtils.getString(results, "results"))) {
                            //成功 更新列表界面
                            showToast(R.string.email_option_succeed);
                            emailAbstract.setMarkFlag(emailAbstract.getMarkFlag() == 1 ? 0 : 1);
                            EventBus.getDefault().post(emailAbstract);

                            if (emailAbstract.getMarkFlag() == 1) {
                                findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
                                setTextView(R.id.mail_star, R.string.mail_cancel_star);
                            } else {
                                findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
                                setTextView(R.id.mail_star, R.string.mail_list_starmark);
                            }
                        } else {
                            //失败 给出失败提示
                            showToast(R.string.email_option_failed);
                        }
                    }
                });
    }

    /**
     * Offers three actions: mark unread, move to another folder, and permanent delete, shown in
     * red behind the same confirm dialog the trash button uses. The sheet closes on any item tap.
     */
    private void showMoreMenu() {
        ArrayList<ActionSheetItem> menuItems = new ArrayList<>(3);
        menuItems.add(new ActionSheetItem(getString(R.string.mail_list_dialog_bjwwd), new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                markRead(false);
            }
        }));
        menuItems.add(new ActionSheetItem(getString(R.string.mail_list_move), new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                showMoveDialog();
            }
        }));
        menuItems.add(new ActionSheetItem(getString(R.string.mail_thoroughly_delete), R.color.color_red, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                        deleteEmail();
                    }
                }, getString(R.string.mail_cancel), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                    }
                });
            }
        }));
        new ActionSheetDialog(ViewEmailActivity.this, menuItems, true).setDismissOnClick(true).show();
    }

    /**
     * Deletes permanently, with the application object as request context instead of the activity.
     * On success the summary's folder id becomes -1 before it is posted, then the screen closes.
     */
    private void deleteEmail() {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("folderId", emailDetail.getFolderId());
            reqParams.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
        PelvaraRestClient.request(AppHelper.application, MailUrlHelper.buildMailUrl("action/index/delMail.do"),
                MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {

                        if ((results != null) && "SUCCESS".equals(JsonUtils.getString(results, "results"))) {
                            showToast(R.string.email_option_succeed);
                            emailAbstract.setFolderId(-1);
                            EventBus.getDefault().post(emailAbstract);
                            finish();
                        } else {
                            showToast(R.string.email_option_failed);
                        }
                    }
                });
    }

    /**
     * The flag also picks the direction: true always marks read without feedback, false always
     * marks unread with a toast for success or failure. Both use the detail's folder and id, so
     * emailDetail must already be bound.
     */
    private void markRead(final boolean silent) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("folderIds", new JSONArray().put(emailDetail.getFolderId()));
            reqParams.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
        if (silent) {//这是静默的标记已读 所以成功或者失败也不提示用户

            PelvaraRestClient.request(ViewEmailActivity.this, MailUrlHelper.buildMailUrl("action/index/setReadedMulF.do"),
                    MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                        @Override
                        public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {

                            if ((results != null) && "SUCCESS".equals(JsonUtils.getString(results, "results"))) {
                                // Updating the summary only after the server confirms keeps
                                // subscribers from showing a read state that did not stick.
                                emailAbstract.setReadStatus(1);
                                EventBus.getDefault().post(emailAbstract);
                            }
                        }
                    });
        } else {
            PelvaraRestClient.request(ViewEmailActivity.this, MailUrlHelper.buildMailUrl("action/index/setUnreadMulF.do"),
                    MailUrlHelper.getAuthParams(), reqParams.toString(), new RetryCallback() {
                        @Override
                        public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {

                            if ((results != null) && "SUCCESS".equals(JsonUtils.getString(results, "results"))) {
                                emailAbstract.setReadStatus(0);
                                EventBus.getDefault().post(emailAbstract);
                                showToast(R.string.email_option_succeed);
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        }
    }


    /**
     * Built on first use and kept for later taps; each showing refreshes its folder list with the
     * current folder.
     */
    MailMovePopup moveFolderDialog;

    private void showMoveDialog() {
        if (moveFolderDialog == null) {
            moveFolderDialog = new MailMovePopup(this, new MailFolderDialog.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(final int folderId) {
                    //校验目标文件夹
                    if (folderId == emailDetail.getFolderId()) {//与当前所在文件夹相同 不允许
                        showToast(R.string.email_move_not_allowed);
                    } else {//调用接口进行移动
                        JSONObject jo = new JSONObject();
                        // JsonUtils2.putObject is used instead of the try/catch the other request
                        // builders use.
                        JsonUtils2.putObject(jo, "srcFolderIds", new JSONArray().put(emailDetail.getFolderId()));
                        JsonUtils2.putObject(jo, "destFolderIds", new JSONArray().put(folderId));
                        JsonUtils2.putObject(jo, "emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
                        PelvaraRestClient.request(ViewEmailActivity.this, MailUrlHelper.buildMailUrl("action/index/moveMailMulF.do"),
                                MailUrlHelper.getAuthParams(), jo.toString(), new RetryCallback() {
                                    @Override
                                    public void handleResult(String msg, JSONObject results, JSONArray rows, String meta) {
                                        // On success both detail and summary take the new folder
                                        // id, so a later trash tap, move check or folder refresh
                                        // sees the new location; unlike trash and delete, the
                                        // screen stays open.
                                        if ((results != null) && "SUCCESS".equals(JsonUtils2.getString(results, "results"))) {
                                            //成功 更新列表界面
                                            emailDetail.setFolderId(folderId);
                                            emailAbstract.setFolderId(folderId);
                                            EventBus.getDefault().post(emailAbstract);
                                            showToast(R.string.email_move_succeed);
                                        } else {
                                            //失败 给出失败提示
                                            showToast(R.string.email_move_failed);
                                        }

                                    }
                                });
                    }
                }
            });
        }
        // Reads the summary's folder, which the move success handler keeps equal to the detail's.
        moveFolderDialog.refreshFolders(emailAbstract.getFolderId());
        moveFolderDialog.show();
    }

    /**
     * Lists reply, forward and reply-all. Each opens EditEmailActivity with the loaded detail and
     * the matching ActionType.
     */
    private void showReplyMenu() {
        ArrayList<ActionSheetItem> menuItems = new ArrayList<>(2);
        menuItems.add(new ActionSheetItem("回复", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY);
            }
        }));
        menuItems.add(new ActionSheetItem("转发", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.FORWARD);
            }
        }));
        menuItems.add(new ActionSheetItem("回复全部", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // For a message where isBlind is true, a dialog offers reply-all or
                // reply-to-sender. Each choice opens the editor and then dismisses the dialog, and
                // touching outside closes it with no action. Otherwise reply-all opens at once.
                if (emailDetail.isBlind()) {
                    showDialog("", true, getString(R.string.mail_warring_to_reply_all), getString(R.string.email_reply_all), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY_ALL);
                            if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                        }
                    }, getString(R.string.mail_reply_sender), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY);
                            if (mCustomTitleContentDialog != null) mCustomTitleContentDialog.dismiss();
                        }
                    });
                    mCustomTitleContentDialog.setCanceledOnTouchOutside(true);
                } else {
                    EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY_ALL);
                }
            }
        }));
        new ActionSheetDialog(ViewEmailActivity.this, menuItems, true).setDismissOnClick(true).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair request code 101 and result code 102 is handled; the returned data string
        // is passed to the attachment layout to mark that file as downloaded.
        if ((requestCode == 101) && (resultCode == 102)) {//102:附件已下载
            attachLayout.setFileDownloaded(data.getDataString());
        }
    }
}
