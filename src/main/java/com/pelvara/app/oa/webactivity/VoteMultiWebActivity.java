/*
 * Shows several HTML pages in one WebView, with a title dropdown (QuickMenu) that switches between
 * them. The titles and URLs arrive as two parallel lists in the launching intent. onCreate reads
 * the intent, checks the lists in initTitleMenu, sets up the WebView and loads entry 0; loadPage
 * keeps currentUrl in step with the page the menu chose. onStop blanks the view and onResume
 * reloads currentUrl. Links go through VoteMultiWebViewClient: a sharevotingsuccess host starts
 * forward, share, announcement or report screens, listed URLs load in place, and any other URL
 * opens in a separate VoteWebActivity.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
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
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.module.UpgradeDialog;

import java.util.ArrayList;
import java.util.List;

/*html应用处理页面*/
public class VoteMultiWebActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    /**
     * URL last chosen through loadPage, which onResume reloads; loadPage(0) in onCreate sets it
     * before the first resume.
     */
    private String currentUrl;
    private SwipeRefreshLayout refreshLayout;
    private View errorPage;
    private ProgressBar progressBar;

    // activity param
    public static final int ILLEGAL_REQUEST_CODE = -1;
    public static final String WAP_URL = "wap_url";
    public static final String WAP_TITLE = "wap_title";
    public static final String WAP_HEADER = "wap_header";
    public static final String FORBIDDEN_GO_BACK = "forbidden_go_back";
    public static final String SWIPE_REFRESHABLE = "swipe_refreshable";
    public static final String RELOAD_LABEL = "reload_label";
    private boolean forbiddenGoBack;
    private boolean swipeRefreshable;
    /**
     * urls and titles are parallel lists from the intent, so titles.get(i) labels urls.get(i);
     * initTitleMenu rejects them unless both are non-empty and equal in size.
     */
    private ArrayList<String> urls;
    private ArrayList<String> titles;


    public static void loadHtmlApp(Context context, ArrayList<String> titles, ArrayList<String> htmlUrls) {
        loadHtmlApp(context, titles, htmlUrls, false);
    }

    /**
     * SWIPE_REFRESHABLE is not put into the intent here, so a screen started this way reads it as
     * false and swipe refresh stays disabled.
     */
    public static void loadHtmlApp(Context context, ArrayList<String> titles, ArrayList<String> htmlUrls, boolean forbiddenGoBack) {
        Intent intent = new Intent(context, VoteMultiWebActivity.class);
        intent.putStringArrayListExtra(WAP_TITLE, titles);
        intent.putStringArrayListExtra(WAP_URL, htmlUrls);
        intent.putExtra(FORBIDDEN_GO_BACK, forbiddenGoBack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_html_app_activity);
        initToolbar2();
        parseIntent(getIntent());
        initViews();
        initTitleMenu();
        initWebView();
        // Index 0 exists because initTitleMenu has already thrown for empty lists.
        loadPage(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Swaps the page for an empty document while the activity is hidden, which discards the
        // loaded page; onResume puts currentUrl back.
        webView.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on launch the first URL is requested twice:
        // once by loadPage(0) and once here.
        webView.loadUrl(currentUrl);
    }

    private void parseIntent(Intent intent) {
        // With a null intent every field keeps its default, and initTitleMenu then throws because
        // urls is null.
        if (intent != null) {
            forbiddenGoBack = intent.getBooleanExtra(FORBIDDEN_GO_BACK, false);
            swipeRefreshable = intent.getBooleanExtra(SWIPE_REFRESHABLE, false);
            titles = intent.getStringArrayListExtra(WAP_TITLE);
            urls = intent.getStringArrayListExtra(WAP_URL);
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_container);
        titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setVisibility(View.VISIBLE);
        // refresh view 是刷新控制器, 刷新具体动作交个webview做
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        errorPage = findViewById(R.id.error_page);
        errorPage.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void initTitleMenu() {
        // Example: two titles and three URLs fail the size check, and onCreate ends with this
        // exception.
        if (urls == null || urls.isEmpty()
                || titles == null || titles.isEmpty()
                || titles.size() != urls.size()) {
            throw new IllegalArgumentException("参数为空，或者标题对应的url地址数不正确！");
        }
        List<QuickMenu.MenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Menu ids are list positions, and the listener passes the chosen position straight to
            // loadPage, so menu order has to match list order.
            menuItems.add(new QuickMenu.MenuItem(i, titles.get(i)));
        }
        QuickMenu quickMenu = new QuickMenu(this, titleView, menuItems, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                loadPage(position);
            }
        });
        // The label comes from QuickMenu; loadPage(0) later replaces the text with titles.get(0).
        titleView.setText(quickMenu.getSelectedLabel());
    }

    private void initWebView() {
        // 写入 HZUID cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Sends the user id as the HZUID cookie to the account's SSL URL.
        // CookieSyncManager.getInstance() only works after createInstance, and sync then writes
        // the cookie out.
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
        webView.setWebViewClient(new VoteMultiWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient(this));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's own long-press handling,
                // such as text selection, never starts.
                return true;
            }
        });
        if (swipeRefreshable) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                    // The spinner is cleared at once; the client callbacks show load progress
                    // through progressBar instead.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Without the flag the swipe gesture is switched off completely.
            refreshLayout.setEnabled(false);
        }
    }

    private void loadPage(int position) {
        titleView.setText(titles.get(position));
        // currentUrl is updated before loading so that onResume reloads the page the menu last
        // selected.
        currentUrl = urls.get(position);
        webView.loadUrl(currentUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Walks history only when more than one page is listed and the WebView is showing one
            // of them. Example: with urls [A, B], A loaded and then B picked from the menu, back
            // returns to A. On any other page, or with a single URL, the key goes to the base
            // class.
            if (!forbiddenGoBack && webView != null && webView.canGoBack()
                    && urls.size() > 1 && urls.contains(webView.getUrl())) {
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
        // The message and forward type 3 are set on the shared MessageAction instance before the
        // single-select contact picker starts.
        ChatMessage chatMessage = MessageAction.getInstance().buildTextMessage(url);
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

    public class VoteMultiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            Uri uri = Uri.parse(url);
            // A page reports a finished vote by going to a URL whose host starts with
            // sharevotingsuccess, in any letter case. The query parameters votingId, votingTitle
            // and to carry the details, and the URL itself is never loaded.
            if (uri.getHost() != null && uri.getHost().toLowerCase().startsWith("sharevotingsuccess")) {
                Bundle bundle = new Bundle();
                bundle.putString("votingId", uri.getQueryParameter("votingId"));
                bundle.putString("votingTitle", uri.getQueryParameter("votingTitle"));
                // The value of to picks the action: 0 forward, 1 share, 2 announcement, 4 report.
                // Other values do nothing, yet the URL is still marked handled.
                switch (StringUtils.toInt(uri.getQueryParameter("to"))) {
                    case 0: // 转发给联系人
                        // Here the upgrade dialog appears if either contacts or chat is disabled.
                        if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                            new UpgradeDialog(VoteMultiWebActivity.this).show();
                        } else {
                            // The forwarded text is a voting detail link built on the account URL:
                            // votingId 42 gives
                            // <sslUrl>web-static/voting/mobile/votingDetail.html?votingId=42.
                            forwardMessage(Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingDetail.html?votingId=" + uri.getQueryParameter("votingId"));
                        }
                        break;
                    case 1: // 分享
                        if (ProductVersionConfig.isShareDisable()) {
                            new UpgradeDialog(VoteMultiWebActivity.this).show();
                            break;
                        }
                        ShareActivity.runActivity(VoteMultiWebActivity.this, bundle);
                        break;
                    case 2: // 生成公告
                        if (ProductVersionConfig.isAnnounceDisable()) {
                            new UpgradeDialog(VoteMultiWebActivity.this).show();
                            break;
                        }
                        // Announcements also need the account to be an announcement admin; other
                        // users get a toast instead.
                        if (canAnnounce()) {
                            AnnouncementCreateActivity.runActivity(VoteMultiWebActivity.this, bundle);
                        } else {
                            Toast.makeText(VoteMultiWebActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4: // 生成工作中
                        if (ProductVersionConfig.isReportDisable()) {
                            new UpgradeDialog(VoteMultiWebActivity.this).show();
                            break;
                        }
                        // The report screen receives type 0 together with votingId and
                        // votingTitle.
                        bundle.putInt("type", 0);
                        ReportCreateActivity.runActivity(VoteMultiWebActivity.this, bundle);
                        break;
                }
                handled = true;
            } else if (urls.contains(url)) {
                // Listed URLs stay in this WebView; the base method returns false, so the WebView
                // loads them itself.
                handled = super.shouldOverrideUrlLoading(view, url);
            } else {
                // 所有新的页面新开一个VoteWebActivity
                VoteWebActivity.loadHtml(VoteMultiWebActivity.this, null, url);
                // A null title lets VoteWebActivity take the page's own title. Returning true
                // keeps this WebView on its current page.
                handled = true;
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Every finished page load is reported to statistics with its URL.
            StatisticFacade.trackWebEvent(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // If the network is up and the error is not a connect failure or timeout, the page is
            // shown as not found with its retry button hidden. Otherwise (offline, connect failure
            // or timeout) the failure image appears with a retry button that reloads failingUrl
            // and hides the error page.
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

}
