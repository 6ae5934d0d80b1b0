package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.module.UpgradeDialog;
import de.greenrobot.event.EventBus;

@Deprecated
public class VoteWebActivity extends BaseActivity {

    private WebView webView;
    private String url;
    /**
     * title may be null, which leaves the screen title to VoteWebChromeClient.
     */
    private String title;
    private SwipeRefreshLayout refreshLayout;
    private View errorPage;
    private ProgressBar progressBar;

    // activity param
    public static final String WAP_URL = "wap_url";
    public static final String WAP_TITLE = "wap_title";
    public static final String WAP_HEADER = "wap_header";
    public static final String FORBIDDEN_GO_BACK = "forbidden_go_back";
    public static final String SWIPE_REFRESHABLE = "swipe_refreshable";
    private boolean forbiddenGoBack;
    private boolean swipeRefreshable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_html_app_activity);
        initToolbar2();
        parseIntent();
        initViews();
        initWebView();
        loadPage(title, url);
    }

    public static void loadHtml(Context context, String title, String url) {
        loadHtml(context, title, url, false, false);
    }

    /**
     * The shorter overload passes false for both flags: back navigation allowed, swipe refresh
     * off.
     */
    public static void loadHtml(Context context, String title, String url, boolean forbiddenGoBack, boolean swipeRefreshable) {
        Intent intent = new Intent(context, VoteWebActivity.class);
        intent.putExtra(WAP_URL, url);
        intent.putExtra(WAP_TITLE, title);
        intent.putExtra(FORBIDDEN_GO_BACK, forbiddenGoBack);
        intent.putExtra(SWIPE_REFRESHABLE, swipeRefreshable);
        context.startActivity(intent);
    }

    protected void parseIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra(WAP_URL);
        title = intent.getStringExtra(WAP_TITLE);
        forbiddenGoBack = intent.getBooleanExtra(FORBIDDEN_GO_BACK, false);
        swipeRefreshable = intent.getBooleanExtra(SWIPE_REFRESHABLE, false);
    }

    protected void loadPage(String title, String url) {
        // An empty title leaves the title bar for VoteWebChromeClient to fill from the page.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview_container);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        errorPage = findViewById(R.id.error_page);
        errorPage.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    }

    protected void initWebView() {
        // 写入 HZUID cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Sends the user id as the HZUID cookie to the account's SSL URL. createInstance has to
        // come before CookieSyncManager.getInstance(), and sync then writes the cookie out.
        cookieManager.setCookie(Account.getInstance().getSslHttpUrl(), "HZUID=" + SettingsStore.getInstance().getUid());
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists from API 21; there an HTTPS page may not load HTTP
            // resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // LOAD_NO_CACHE makes every load skip the HTTP cache and go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new VoteWebChromeClient(this));
        webView.setWebViewClient(new VoteWebViewClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes long presses so the WebView's own long-press handling never starts.
                return true;
            }
        });
        if (swipeRefreshable) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                    // The spinner is cleared at once; progressBar shows the actual loading.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks WebView history unless forbiddenGoBack was passed. After onPageFinished
            // has cleared history for a closePage link, canGoBack is false and the key goes to the
            // base class.
            if (!forbiddenGoBack && webView != null && webView.canGoBack()) {
                handled = true;
                webView.goBack();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 转发消息到聊天
     */
    public void forwardMessage(String url) {
        ChatMessage chatMessage = MessageAction.getInstance().buildTextMessage(url);
        // The message and forward type 3 are set on the shared MessageAction instance before the
        // contact picker starts.
        MessageAction.getInstance().forwardType = 3;
        MessageAction.getInstance().forwardMessage = chatMessage;
        ContactBookActivity.runActivity(this, ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect()));
    }

    private boolean canAnnounce() {
        return Account.getInstance().isAnnounceAdmin();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    public class VoteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            // Any URL containing votingList.html ends this screen and is never loaded.
            if (url.contains("votingList.html")) {
                finish();
                handled = true;
            } else {
                Uri uri = Uri.parse(url);
                // A new vote arrives as host addvotingsuccess: votingId and votingTitle become a
                // VoteModel posted to EventBus subscribers, and the activity finishes. Control
                // still falls through to the base call at the end.
                if (uri.getHost() != null && uri.getHost().toLowerCase().startsWith("addvotingsuccess")) {
                    VoteModel voteModel = new VoteModel(uri.getQueryParameter("votingId"), uri.getQueryParameter("votingTitle"));
                    EventBus.getDefault().post(voteModel);
                    finish();
                }
                if (uri.getHost() != null && uri.getHost().toLowerCase().startsWith("sharevotingsuccess")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("votingId", uri.getQueryParameter("votingId"));
                    bundle.putString("votingTitle", uri.getQueryParameter("votingTitle"));
                    // The value of to selects 0 forward, 1 share, 2 announcement, 4 report; other
                    // values only reach the finish() below.
                    switch (StringUtils.toInt(uri.getQueryParameter("to"))) {
                        case 0: // 转发给联系人
                            // In this screen the upgrade dialog appears only when contacts and
                            // chat are both disabled.
                            if (ProductVersionConfig.isContactBookDisable() && ProductVersionConfig.isImDisable()) {
                                new UpgradeDialog(VoteWebActivity.this).show();
                                // These early returns skip finish(), so the page stays open behind
                                // the dialog. They hand the URL back to the WebView because the
                                // base method returns false.
                                return super.shouldOverrideUrlLoading(view, url);
                            } else {
                                // Builds the forwarded detail link from the account URL: votingId
                                // 42 gives
                                // <sslUrl>web-static/voting/mobile/votingDetail.html?votingId=42.
                                forwardMessage(Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingDetail.html?votingId=" + uri.getQueryParameter("votingId"));
                            }
                            break;
                        case 1: // 分享
                            if (ProductVersionConfig.isShareDisable()) {
                                new UpgradeDialog(VoteWebActivity.this).show();
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            ShareActivity.runActivity(VoteWebActivity.this, bundle);
                            break;
                        case 2: // 生成公告
                            if (ProductVersionConfig.isAnnounceDisable()) {
                                new UpgradeDialog(VoteWebActivity.this).show();
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            // Only announcement admins reach the create screen; others get a
                            // toast.
                            if (canAnnounce()) {
                                AnnouncementCreateActivity.runActivity(VoteWebActivity.this, bundle);
                            } else {
                                Toast.makeText(VoteWebActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4: // 生成工作中
                            if (ProductVersionConfig.isReportDisable()) {
                                new UpgradeDialog(VoteWebActivity.this).show();
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            // The report screen gets previous_flag 6 along with votingId and
                            // votingTitle.
                            bundle.putInt("previous_flag", 6);
                            ReportCreateActivity.runActivity(VoteWebActivity.this, bundle);
                            break;
                    }
                    // Closes the screen after whichever action ran; the URL still goes to the base
                    // method below.
                    finish();
                }
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows progress as soon as a load begins; onPageFinished hides it again.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // about:blank, so the check is guarded.
            try {
                Uri uri = Uri.parse(url);
                // closePage 为 1 或 2 时清除历史记录
                if (("1").equals(uri.getQueryParameter("closePage")) || ("2").equals(uri.getQueryParameter("closePage"))) {
                    // With history cleared, a later back press goes to the base class instead of
                    // reopening earlier pages.
                    webView.clearHistory();
                }
            } catch (Exception e) {
                Logger.log("Uri.getQueryParameter", e.toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Network up and an error other than connect failure or timeout means a not-found page
            // with no retry. Otherwise the failure image shows with a retry button that reloads
            // failingUrl and hides the error page.
            if (NetworkUtils.isNetworkConnected()
                    && errorCode != WebViewClient.ERROR_CONNECT
                    && errorCode != WebViewClient.ERROR_TIMEOUT) {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_404);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_404);
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_failed);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_failed);
                errorPage.findViewById(R.id.error_buttom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.loadUrl(failingUrl);
                        errorPage.setVisibility(View.GONE);
                    }
                });
                errorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    public class VoteWebChromeClient extends BaseWebChromeClient {

        public VoteWebChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onReceivedTitle(WebView view, String titleFrom) {
            super.onReceivedTitle(view, titleFrom);
            // The page title is used only when the launcher passed no title; for example,
            // loadHtml(ctx, null, url) from VoteMultiWebActivity shows the page's own title. An
            // explicit title is never overwritten.
            if (!TextUtils.isEmpty(titleFrom) && TextUtils.isEmpty(VoteWebActivity.this.title)) {
                VoteWebActivity.this.setTitle(titleFrom);
            }
        }
    }

}
