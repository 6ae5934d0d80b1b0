/*
 * Shows an attendance web app in two stacked WebViews that take turns: a page loads in the hidden
 * view and is swapped in when it finishes, so the current page stays visible meanwhile. Before the
 * target URL loads, an access_token cookie is ensured from the URL, the login cache or a login
 * request. Failed or offline-redirected loads are marked per view so they never swap in, and are
 * sent to bundled fallback pages. One JsInterface serves both views and receives approval results
 * from EventBus.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.common.internal.DoNotStrip;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.webactivity.base.JsInterface;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.sdk.ValueCallback;

import de.greenrobot.event.EventBus;

@DoNotStrip
public class AttendanceWebActivity extends BaseActivity {

    /**
     * Intent extra key for the page to open; onCreate reads it and expects it to be present.
     */
    public static final String URL_LOAD = "load_url";
    public static final String FROM_TAG = "from_schema";
    private WebView firstWebView;
    private WebView secondWebView;
    private SimpleDraweeView firstLoadingView;
    private SimpleDraweeView secondLoadingView;
    /**
     * Last non-file URL navigated to; the refresh marker and the login path reload it into the
     * inactive view.
     */
    private String currentUrl;
    /**
     * View currently shown and targeted by the JavaScript bridge; starts as firstWebView and is
     * reassigned in onPageFinished.
     */
    private WebView activeWebView;
    private JsInterface jsInterface;

    public static void loadUrl(Context context, String url) {
        loadUrl(context, url, -1);
    }

    public static void loadUrl(Context context, String url, int fromFlag) {
        Intent intent = new Intent(context, AttendanceWebActivity.class);
        intent.putExtra(URL_LOAD, url);
        intent.putExtra(FROM_TAG, fromFlag);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_html_app);
        initViews();
        EventBus.getDefault().register(this);
        initWebView(firstWebView, firstLoadingView);
        initWebView(secondWebView, secondLoadingView);
        // The active view gets a bundled empty page while the real page loads into the other view;
        // when the empty page finishes, onPageFinished shows the first view.
        activeWebView.loadUrl("file:///android_asset/kaoqin/empty.html");
        // Must be non-null, since the contains check below dereferences it.
        currentUrl = getIntent().getStringExtra(URL_LOAD);
        // A URL that already carries access_token is loaded as is; otherwise a token is taken from
        // the login cache or requested, and set as a cookie for the H5 host first.
        if (!currentUrl.contains("access_token")) {
            AttendanceLogin login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
            String token = login != null ? login.getAccess_token() : null;
            if (!TextUtils.isEmpty(token)) {
                syncCookie(AttendanceApi.getH5Url(), "access_token=" + token);
                getOtherWebView(activeWebView).loadUrl(currentUrl);
            } else {
                // Asynchronous login; the target view is chosen when the response arrives, so it
                // is whichever view is inactive at that moment.
                AttendanceApi.requestLogin(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        if (response.data == null) {
                            showToast("考勤认证失败，请重试~");
                        } else {
                            String token = response.data.getAccess_token();
                            syncCookie(AttendanceApi.getH5Url(), "access_token=" + token);
                        }
                        // The page is loaded even when login failed, just without the token
                        // cookie.
                        getOtherWebView(activeWebView).loadUrl(currentUrl);
                    }
                });
            }
        } else {
            getOtherWebView(activeWebView).loadUrl(currentUrl);
        }
    }

    /**
     * Both views start GONE; which one appears first is decided by onPageFinished.
     */
    private void initViews() {
        firstWebView = (WebView) findViewById(R.id.webview_instance1);
        secondWebView = (WebView) findViewById(R.id.webview_instance2);
        firstWebView.setVisibility(View.GONE);
        secondWebView.setVisibility(View.GONE);
        activeWebView = firstWebView;
        firstLoadingView = (SimpleDraweeView) findViewById(R.id.loading_progress_bar_3);
        secondLoadingView = (SimpleDraweeView) findViewById(R.id.loading_progress_bar_4);
        // init gif
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.web_loading)).build();
        // The res scheme with the drawable id as path lets Fresco play the loading animation; one
        // controller is set on both loading views.
        final AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        firstLoadingView.setController(controller);
        secondLoadingView.setController(controller);
    }

    /**
     * Maps either view to its partner; any view that is not firstWebView, including null, yields
     * firstWebView.
     */
    private WebView getOtherWebView(WebView webView) {
        return webView == firstWebView ? secondWebView : firstWebView;
    }

    /**
     * CookieSyncManager.createInstance must run before getInstance, which otherwise throws; sync
     * then pushes the cookie to storage.
     */
    private void syncCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Called once per view, so the HZUID cookie is synced twice and the shared bridge is built
     * only on the first call.
     */
    private void initWebView(final WebView webView, final View loadingView) {
        // 同步uid
        syncCookie(AttendanceApi.getH5Url(), "HZUID=" + SettingsStore.getInstance().getUid());
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP content on API 21 and above.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is kept in the app-private database directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Both views share one bridge: a callback that either page stores runs in the active view.
        if (jsInterface == null) {
            jsInterface = new JsInterface(this) {
                @Override
                protected void loadJavaScript(String js) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On API 19 and above the script is evaluated and its result goes to an
                        // empty handler; older versions run it through loadUrl.
                        activeWebView.evaluateJavascript(js, new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object value) {
                                onJsResult((String) value);
                            }

                            public void onJsResult(String result) {
                            }
                        });
                    } else {
                        activeWebView.loadUrl(js);
                    }
                }
            };
        }
        // Exposed to page scripts as the native object on both views.
        webView.addJavascriptInterface(jsInterface, "native");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants every requesting origin location access for this request without
                // retaining the grant.
                callback.invoke(origin, true, false);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Per-view marker: a page finishing with this URL failed or was redirected and must
            // not be swapped in.
            String errorUrl = "";

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.log("---ssl error --> ", error.toString());
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Recording the failing URL keeps onPageFinished from showing this view for it.
                errorUrl = failingUrl;
                loadingView.setVisibility(View.GONE);
                // Connected but failing for a reason other than timeout or connect error shows the
                // error page; otherwise the failure is treated as offline and a fallback page is
                // chosen by URL.
                if (NetworkUtils.isNetworkConnected()
                        && errorCode != WebViewClient.ERROR_TIMEOUT
                        && errorCode != WebViewClient.ERROR_CONNECT) {
                    view.loadUrl("file:///android_asset/kaoqin/error.html");
                } else {
                    if (failingUrl.contains("main.html") || failingUrl.contains("api/portal/wework")) {
                        view.loadUrl("file:///android_asset/kaoqin/index.html");
                    } else {
                        view.loadUrl("file:///android_asset/kaoqin/indexBack.html");
                    }
                }
            }

            // Returns true when handled here: the exit marker closes the activity, the refresh
            // marker reloads currentUrl into the other view, and a link tap (hit test type other
            // than 0, the unknown type) goes to the other view so the current page stays until the
            // new one finishes; navigations with type 0 or no hit result load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                if (url.toLowerCase().contains("exitweb.portal.example")) {
                    AttendanceWebActivity.this.finish();
                    result = true;
                } else if (url.toLowerCase().contains("refreshweb.portal.example")) {
                    getOtherWebView(view).loadUrl(currentUrl);
                    result = true;
                } else {
                    // Bundled fallback pages never become currentUrl, so refresh reloads the last
                    // remote page.
                    if (!url.startsWith("file://")) {
                        currentUrl = url;
                    }
                    // 返回false由当前WebView继续加载，返回true表示已交由另一个WebView加载
                    if (view.getHitTestResult() == null || view.getHitTestResult().getType() == 0) {
                        result = false;
                    } else {
                        getOtherWebView(view).loadUrl(url);
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.startsWith("file://")) {
                    loadingView.setVisibility(View.GONE);
                }
                // Makes this view active and visible and the other INVISIBLE; a finished failed or
                // offline-redirected URL skips the swap and the old page stays.
                if (!url.equals(errorUrl)) {
                    Logger.log("---->", "exchange");
                    view.setVisibility(View.VISIBLE);
                    activeWebView = view;
                    final WebView zeroWebView = getOtherWebView(view);
                    zeroWebView.setVisibility(View.INVISIBLE);

                }
                super.onPageFinished(view, url);
            }

            // Example: offline, a URL with main.html starts, redirectIfOffline loads the index
            // page and returns false, so errorUrl becomes that URL and its finish does not swap;
            // online starts clear errorUrl and show the spinner for remote URLs.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (redirectIfOffline(view, url)) {
                    if (!url.startsWith("file://")) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    errorUrl = "";
                } else {
                    errorUrl = url;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Both views are destroyed before the EventBus registration from onCreate is removed.
     */
    @Override
    protected void onDestroy() {
        firstWebView.destroy();
        secondWebView.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 没有网络的情况下重定向到相应的页面
     */
    private boolean redirectIfOffline(WebView view, String url) {
        // Returns false only when offline with a non-file URL, after loading the matching fallback
        // page; this check looks for main.html alone, unlike onReceivedError.
        boolean result = true;
        if (!url.startsWith("file:///") && !NetworkUtils.isNetworkConnected()) {
            if (url.contains("main.html")) {
                view.loadUrl("file:///android_asset/kaoqin/index.html");
            } else {
                view.loadUrl("file:///android_asset/kaoqin/indexBack.html");
            }
            result = false;
        }
        return result;
    }

    /**
     * EventBus handler: approval submit success sends 1 and failure sends 0 to the page callback;
     * other status events are ignored.
     */
    public void onEvent(StatusEvent event) {
        if (event.isApprovalSubmitEvent()) {
            jsInterface.getCallbackCalled("1");
        } else if (event.isApprovalSubmitFail()) {
            jsInterface.getCallbackCalled("0");
        }
    }
}
