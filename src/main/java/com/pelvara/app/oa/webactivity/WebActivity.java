/*
 * Hosts a web page screen configured by a serializable Params object carrying the URL, title,
 * headers, cookies, menu bits, back behaviour and origin flag. Startup normalizes the URL, applies
 * settings and cookies to the WebView, then loads the page. WebActivityViewClient sends app:,
 * mailto:, geo: and tel: links to native handlers, tracks currentUrl and clears or sets
 * shareEnabled around each load, which refreshes the options menu. WebActivityChromeClient swaps
 * in a fresh WebView for pop-up windows and keeps each opener until onDestroy. Sharing injects an
 * asset script that calls back into JsGetContent, and every download is answered with a blocking
 * dialog.
 */
package com.pelvara.app.oa.webactivity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.SendMessageReceiver;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.CommonWebChromeClient;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DeepLink("qywzk://webactivity")
public class WebActivity extends BaseActivity implements DownloadListener {

    /**
     * Extra key under which runActivity stores Params. onCreate reads this first and falls back to
     * the three plain string extras below only when it is absent.
     */
    public static final String INTENT_PARAMS = "webactivity.params";

    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_FORM = "from";

    /**
     * Uses the default Params: collect, open-in-browser and share-to-contact menu items, with back
     * support on.
     */
    public static void navWebActivity(Context context, @NonNull String url, String title) {
        Params params = new Params(url);
        params.setTitle(title);
        runActivity(context, params);
    }

    /**
     * Params travels as a Serializable extra, so every field it holds, including the header and
     * cookie maps, must stay serializable.
     */
    public static void runActivity(Context context, Params params) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.INTENT_PARAMS, params);
        context.startActivity(intent);
    }

    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup webViewParent;
    /**
     * Overlay filled in by onReceivedError. It starts hidden and is hidden again when its retry
     * button is pressed.
     */
    private View errorPage;
    /**
     * Address that menu actions act on. It starts as the normalized Params URL, changes on each
     * overridden web navigation, and is reset when a page finishes loading.
     */
    private String currentUrl;
    private String pageTitle;
    protected WebActivity.Params params;
    /**
     * True only from onPageFinished until the next onPageStarted. It enables the share menu item
     * and guards the share action.
     */
    protected boolean shareEnabled;
    /**
     * Keys are the System.currentTimeMillis() values at which a .apk link was navigated, and
     * values are those URLs. Two hits in the same millisecond overwrite each other.
     * onDownloadStart reads this map.
     */
    private Map<Long, String> apkDownloadTimes = new HashMap<>();
    /**
     * Openers displaced by onCreateWindow. They are kept so that each one is destroyed in
     * onDestroy.
     */
    private List<WebView> replacedWebViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide webview_container, webview_parent, myProgressBar and error_page,
        // which initWebViewAndLoad looks up.
        setContentView(R.layout.free_register_layout);
        initToolbar2();
        setTitle(R.string.loading);
        Account.reInit();
        params = (WebActivity.Params) getIntent().getSerializableExtra(INTENT_PARAMS);
        // Fallback for intents that carry only string extras. If the url extra is also missing,
        // Params.url is null and initWebViewAndLoad finishes the screen.
        if (params == null) {
            params = new Params(getIntent().getStringExtra(INTENT_URL));
            params.setTitle(getIntent().getStringExtra(INTENT_TITLE))
                    .setFromFlag(getIntent().getStringExtra(INTENT_FORM));
        }
        initWebViewAndLoad();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The close icon ends the whole screen, unlike back, which may walk the WebView history
        // first.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from setShareEnabled. Each item is
        // visible only when its bit is set. Share is also disabled until the current page has
        // finished loading.
        if (params != null && params.menuFlag != Params.FLAG_M_NONE) {
            getMenuInflater().inflate(R.menu.detail_menu, menu);
            menu.findItem(R.id.more).setVisible(true);
            menu.findItem(R.id.collect).setVisible(params.isMenuEnabled(Params.FLAG_M_COLLECT));
            menu.findItem(R.id.open).setVisible(params.isMenuEnabled(Params.FLAG_M_OPEN_IN_BROWSER));
            menu.findItem(R.id.share).setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT)).setEnabled(shareEnabled);
            menu.findItem(R.id.shareToWX).setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_WX));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.collect:
                // Stores the last title and address seen, which may lag behind a page that is
                // still loading.
                CollectionUtil.collectWebPage(this, null, pageTitle, currentUrl);
                break;
            case R.id.open:
                //在浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(currentUrl));
                try {
                    // If no app can handle the view intent, the exception is caught and a toast is
                    // shown instead of a crash.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "链接不对或您手机上没有浏览器", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share:
                // Checked again so that the script is never injected while a page is still
                // loading.
                if (shareEnabled) {
                    StatisticFacade.trackCustomEvent("M10592");
                    injectShareScript();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the asset script line by line behind a "javascript:" prefix and evaluates it in the
     * current WebView. The script reaches JsGetContent through the "control" name. Any read error
     * is swallowed, so nothing is shared.
     */
    private void injectShareScript() {
        BufferedReader bufferreader = null;
        try {
            InputStream inputStream = getAssets().open("web_content.js");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            bufferreader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("javascript:");
            while ((line = bufferreader.readLine()) != null) {
                stringBuilder.append(line);
                // The newline is kept so that a line comment inside the script ends at its own
                // line instead of swallowing the rest of the script.
                stringBuilder.append("\n");
            }
            // Runs in whichever WebView is current, which after a pop-up is the newest one.
            HybridUtils.evaluateScript(webView, stringBuilder.toString(), null);
        } catch (IOException e) {
            //nothing to do
        } finally {
            if (bufferreader != null) {
                try {
                    bufferreader.close();
                } catch (IOException e1) {
                    //nothing to do
                }
            }
        }
    }

    /**
     * 初始化WebActivity
     */
    private void initWebViewAndLoad() {
        webView = (WebView) findViewById(R.id.webview_container);
        webViewParent = (ViewGroup) findViewById(R.id.webview_parent);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        errorPage = findViewById(R.id.error_page);
        errorPage.setVisibility(View.GONE);
        // The Params title is shown at once. onReceivedTitle later replaces it with the page's own
        // non-empty title.
        pageTitle = params.title;
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        // A null or empty URL toasts and finishes. The return keeps the WebView from being
        // configured with no address.
        if (TextUtils.isEmpty(params.url)) {
            AppHelper.showToast("参数错误");
            finish();
            return;
        }
        // resolveUrl rewrites one special in-app link to an https page on the account's host and
        // leaves every other address unchanged.
        currentUrl = resolveUrl(params.url);
        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.startsWith("file://") && !currentUrl.startsWith("http") && !currentUrl.startsWith("https")) {
            currentUrl = "http://" + currentUrl;
        }
        configureWebView(webView);
        // Headers apply only to this first load. Later navigations and pop-up windows do not carry
        // them.
        if (params.headers != null) {
            webView.loadUrl(currentUrl, params.headers);
        } else {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * 配置WebView
     */
    private void configureWebView(WebView webView) {
        // Called for the first WebView and for each pop-up. Cookies are always set against the
        // host of currentUrl as it is at call time, not the address the new view will open.
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // These two settings route window.open and target=_blank links through onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets https pages load some http sub-resources. It exists only
            // from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Uri uri = Uri.parse(currentUrl);
        String host = uri.getScheme() + "://" + uri.getHost();
        Pattern domain = Pattern.compile("(https://.*\\.sample-office\\.example)");
        Matcher matcher = domain.matcher(host);
        // matches() must cover the whole string, so only https hosts ending in the office domain
        // after at least one dot get the uid and access-token cookies. Plain http hosts get none.
        if (matcher.matches()) {
            params.cookies = params.cookies == null ? new HashMap<String, String>() : params.cookies;
            // The cookies are stored in params.cookies, so each later configureWebView call sets
            // them again.
            params.addCookie("HZUID", SettingsStore.getInstance().getUid()).addCookie("access_token", Account.getInstance().getAccessToken());
        }
        if (params.cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<String, String> entry : params.cookies.entrySet()) {
                // Each cookie is written as name=value with no attributes, against the origin
                // computed above.
                cookieManager.setCookie(host, entry.getKey() + "=" + entry.getValue());
            }
            CookieSyncManager.createInstance(this);
            // Syncs the cookie store so the first load already sends the new cookies.
            CookieSyncManager.getInstance().sync();
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        webView.setDownloadListener(this);
        // The "control" bridge exists only when share-to-contact is enabled. Without it, the
        // injected share script has nothing to call.
        if (params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT)) {
            webView.addJavascriptInterface(new JsGetContent(), "control");
        }
        webView.addJavascriptInterface(new WbgNativeBridge(), "wbgNative");
    }

    /**
     * Factory hook so a subclass can supply its own client. It is called each time a WebView is
     * configured, so every pop-up gets a fresh instance.
     */
    protected WebActivityViewClient createWebViewClient() {
        return new WebActivityViewClient();
    }

    protected WebActivityChromeClient createWebChromeClient() {
        return new WebActivityChromeClient();
    }

    @Keep
    private class WbgNativeBridge {

    }

    /**
     * 分享链接至会话，供注入的js回调
     */
    public class JsGetContent {
        /**
         * WebView calls this on a background thread, so the work moves to the UI thread.
         */
        @JavascriptInterface
        public void getContent(final String title, final String description, final String imageUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty description falls back to the page address, then is cut to at most
                    // 50 characters. For example, an 80-character text keeps its first 50, and a
                    // 30-character one is unchanged. Title and image URL pass through as given.
                    String content = description;
                    if (TextUtils.isEmpty(content)) {
                        content = currentUrl;
                    }
                    content = content.substring(0, Math.min(50, content.length()));
                    SendMessageReceiver.sendUrlCard(WebActivity.this, title, currentUrl,
                            imageUrl, null, null, content);
                }
            });
        }

    }

    class WebActivityViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page stops instead of proceeding.
            handler.cancel();
        }

        @CallSuper
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG + " load url ", url);
            boolean result = true;
            if (url.startsWith("app:")) {
                // Only the exact enterapp link opens login and closes this screen. Other app:
                // links show the progress dialog, which onDestroy dismisses, and are passed to
                // LinkUtils.
                if (url.equals("app://enterapp")) {
                    startActivity(OALoginActivity.getIntent(WebActivity.this));
                    finish();
                } else {
                    WebActivity.this.showDialog();
                    LinkUtils.handleAppUri(url, WebActivity.this);
                }
            } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Resolvers are queried first, so a link with no handling app shows a toast
                // instead of throwing.
                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WebActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A .apk link is not stopped here. It is recorded with its time and the blocked
                // dialog is shown, and onDownloadStart then uses that record to avoid a second
                // dialog.
                if (url.endsWith(".apk")) {
                    apkDownloadTimes.put(System.currentTimeMillis(), url);
                    showDownloadBlockedDialog();
                }
                // Updated before loading so that menu actions target the new address even while it
                // is loading.
                currentUrl = url;
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(TAG + " onPageFinished", url);
            StatisticFacade.trackWebEvent(url);
            currentUrl = url;
            // Share becomes available only once a page has fully loaded.
            setShareEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setShareEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            // Stops the load and blanks the body so WebView's own error page does not show behind
            // the overlay.
            view.stopLoading();
            view.loadUrl("javascript:document.body.innerHTML=\" \"");
            // No network, a timeout or a connect failure shows a retry overlay. Any other error
            // code shows the not-found overlay with the retry button hidden.
            if (!NetworkUtils.isNetworkConnected() || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_failed);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_failed);
                errorPage.findViewById(R.id.error_buttom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the webView field at click time, which may be a pop-up view by
                        // then.
                        webView.loadUrl(failingUrl);
                        errorPage.setVisibility(View.GONE);
                    }
                });
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.VISIBLE);
                errorPage.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_404);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_404);
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    final class WebActivityChromeClient extends CommonWebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // Builds a full-size WebView with the same configuration and makes it the only child
            // of the parent. The Message transport then hands it to the engine, and sendToTarget
            // must follow setWebView. Returning true reports that the window was created.
            WebView newWebview = new WebView(WebActivity.this);
            newWebview.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            configureWebView(newWebview);

            webViewParent.removeAllViews();
            webViewParent.addView(newWebview);
            // The opener stays alive for the new window's page; it is destroyed with the screen.
            replacedWebViews.add(webView);
            // From here on, back, pause, resume, share and error retry all act on the new view.
            webView = newWebview;
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebview);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored, keeping the Params title or the previous page's title.
            if (!TextUtils.isEmpty(title)) {
                Logger.debug("--WebActivity-->", "_ " + title);
                pageTitle = title;
                setTitle(pageTitle);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog is shown unconditionally and the alert is confirmed at once, so the
            // script does not wait for the tap.
            new AlertDialog.Builder(WebActivity.this).setMessage(message).setPositiveButton("知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
            result.confirm();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs source, line and text whenever there is a message, then lets default handling
            // continue.
            if (consoleMessage.message() != null)
                Logger.debug("WebActivity", String.format("%s: Line %d : %s",
                        consoleMessage.sourceId(), consoleMessage.lineNumber(),
                        consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows the bar again if it was hidden, so a new
            // load after completion is visible.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);// 加载完成的话，进度条消失
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // No download is started in any branch. This method only logs and may show the blocked
        // dialog.
        Logger.info(TAG + " onDownloadStart ", url);
        // With no .apk link recorded, every download shows the dialog.
        if (apkDownloadTimes == null || apkDownloadTimes.size() <= 0) {
            showDownloadBlockedDialog();
        } else {
            // Loops over the times returned by ListUtils.getKeysByValue for this URL. If nothing
            // is returned, no dialog appears.
            for (Long time : ListUtils.getKeysByValue(apkDownloadTimes, url)) {
                Logger.error(TAG + " onDownloadStart time", "" + Math.abs(time - System.currentTimeMillis()));
                // A download within 32 ms of its recorded navigation is skipped because
                // shouldOverrideUrlLoading already showed the dialog. For example, recorded at
                // 1000 and started at 1020 gives 20, so no dialog; started at 1100 gives 100, so
                // the dialog is shown.
                if (Math.abs(time - System.currentTimeMillis()) > 32) {
                    showDownloadBlockedDialog();
                }
            }
        }
    }

    /**
     * Single OK button that only dismisses the dialog. The page stays where it is.
     */
    private void showDownloadBlockedDialog() {
        new MaterialDialog.Builder(WebActivity.this).content("示例应用禁止网页下载（请点击屏幕右上角，选择在浏览器中打开该网页进行下载）")
                .positiveText(R.string.okay_action).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).build().show();
    }

    /**
     * A null URL stays null. The intelligent-settings app link, matched ignoring case, becomes the
     * account's SSL base URL plus a fixed report page. Everything else is returned unchanged.
     */
    private String resolveUrl(String url) {
        String result = url;
        if (url == null) {
            result = null;
        } else if ("qywzk://setting/intelligent".equalsIgnoreCase(url)) {
            Account account = Account.getInstance();
            result = account.getSslHttpUrl() + "h5/intelligentReport/tip.html";
        }
        return result;
    }

    /**
     * 设置分享可用
     */
    private void setShareEnabled(boolean enable) {
        shareEnabled = enable;
        // Makes the system rerun onCreateOptionsMenu so the share item's enabled state follows the
        // flag.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        // Only the current WebView is resumed or paused. Openers in replacedWebViews receive
        // neither call.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With back support off, back closes the screen and ignores history. Coming from splash
        // opens the main screen instead. Otherwise the current view goes back in its history if it
        // can, and the screen finishes only when it cannot.
        if (!params.supportBack) {//不支持Back按钮直接返回键
            super.onBackPressed();
        } else if (params.isFrom(Params.FLAG_FROM_SPLASH)) {// 从splash页面来, 返回至主页
            startActivity(new Intent(this, OAActivity.class));
            finish();
        } else if (this.webView.canGoBack()) {//WebView能回退则回退，否则直接结束Activity
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The current view is detached and destroyed. Openers were already removed from the parent
        // in onCreateWindow, so they only need destroy.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        for (WebView replaced : replacedWebViews) {
            replaced.destroy();
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Launch configuration for this screen. Every setter returns this for chaining, and it must
     * stay Serializable because runActivity passes it as an intent extra.
     */
    public static class Params implements Serializable {

        /**
         * Menu bits, combined with |: collect is 1, open in browser 2, share to contact 4 and the
         * shareToWX item 8.
         */
        public static int FLAG_M_NONE = 0x0;// 无菜单
        public static int FLAG_M_COLLECT = 0x01;// 收藏
        public static int FLAG_M_OPEN_IN_BROWSER = FLAG_M_COLLECT << 1;// 在浏览器打开
        public static int FLAG_M_SHARE_TO_CONTACT = FLAG_M_COLLECT << 2;// 分享至联系人
        public static int FLAG_M_SHARE_TO_WX = FLAG_M_COLLECT << 3;// 分享至微信

        public static String FlAG_FROM_REGISTER = "flag.from.register";// 注册入口
        /**
         * isFrom compares parentFlag with these values, ignoring case.
         */
        public static String FLAG_FROM_SPLASH = "splash";// 从闪屏页来

        /**
         * Default 1|2|4 = 7, so the shareToWX item stays hidden unless setMenuFlag adds 8.
         */
        int menuFlag = FLAG_M_COLLECT | FLAG_M_OPEN_IN_BROWSER | FLAG_M_SHARE_TO_CONTACT;// 菜单标识
        boolean supportBack = true;// 是否支持Back键返回
        String url;// 链接
        String title;// 标题
        HashMap<String, String> headers;// header
        HashMap<String, String> cookies;// cookie
        /**
         * Set by setFromFlag or by the "from" intent extra. onBackPressed reads it through isFrom.
         */
        String parentFlag;// 父节点标识， 用于判断从哪个页面跳过来

        public Params(@NonNull String url) {
            this.url = url;
        }

        public Params setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Replaces the whole header map, whereas addHeader creates the map on first use and adds
         * one entry.
         */
        public Params setHeader(HashMap<String, String> header) {
            this.headers = header;
            return this;
        }

        public Params addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        /**
         * Replaces the whole cookie map. configureWebView may later add uid and token entries to
         * it.
         */
        public Params setCookie(HashMap<String, String> cookies) {
            this.cookies = cookies;
            return this;
        }

        public Params addCookie(String key, String value) {
            if (cookies == null) {
                cookies = new HashMap<>();
            }
            cookies.put(key, value);
            return this;
        }

        public Params setFromFlag(String fromFlag) {
            this.parentFlag = fromFlag;
            return this;
        }

        /**
         * 设置 menu
         */
        public Params setMenuFlag(int flag) {
            this.menuFlag = flag;
            return this;
        }

        /**
         * 是否支持Back键返回
         */
        public Params setSupportBack(boolean backPress) {
            this.supportBack = backPress;
            return this;
        }

        /**
         * True only when every bit of flag is set. For example, 7 & 8 is 0, so false. FLAG_M_NONE
         * is 0, so it always tests true.
         */
        public boolean isMenuEnabled(int flag) {
            return (menuFlag & flag) == flag;
        }

        public boolean isFrom(String flag) {
            // A null flag, or a flag that differs from parentFlag, gives false. This includes a
            // null parentFlag, since equalsIgnoreCase returns false for null.
            return flag != null && flag.equalsIgnoreCase(this.parentFlag);
        }

    }
}
