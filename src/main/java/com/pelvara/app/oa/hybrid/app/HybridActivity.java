/*
 * Hosts a HybridFragment, launched through static helpers that pack a URL, title and optional
 * cookies into the intent. onCreate validates the URL, styles the toolbar from its bgColor and
 * textColor query parameters, and passes the URL plus the user's HZUID to the fragment. It
 * registers itself as bridge listener before adding the fragment. When the bridge is ready, it
 * adds the navigation bar handler and writes the intent's cookies for the page's scheme and host.
 * Back presses go to the bridge first, then to the web history, and only then to the activity.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.store.SettingsStore;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HybridActivity extends BaseActivity implements BaseHybridFragment.BridgeReadyListener {

    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";
    public static final String INTENT_COOKIES = "web_cookies";
    public static final String INTENT_PREVIOUS = "previous_page";

    private HybridFragment fragment;
    /**
     * Fallback page, replaced in onCreate only when the intent's URL passes URLUtil.isValidUrl;
     * its host also receives the cookies.
     */
    private String defaultUrl = "http://hybridapi.example/#/api";

    private WebViewJavaScriptBridge bridge;
    private WebView webView;
    private String previousPage;

    public static void runActivity(Context context, @Nullable String title, @NonNull String url) {
        context.startActivity(getRunIntent(context, title, url));
    }

    public static void runActivity(Context context, String title, String url, Map<String, String> cookies) {
        context.startActivity(getRunIntent(context, title, url, cookies));
    }

    public static Intent getRunIntent(Context context, String title, String url) {
        return getRunIntent(context, title, url, null);
    }

    /**
     * Cookies travel as "name=value" strings; for example, the entry sid→42 becomes "sid=42". A
     * null or empty map adds no cookie extra at all.
     */
    public static Intent getRunIntent(Context context, String title, String url, Map<String, String> cookies) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        if (cookies != null && cookies.size() > 0) {
            ArrayList<String> tmp = new ArrayList<>(cookies.size());
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                tmp.add(entry.getKey() + "=" + entry.getValue());
            }
            intent.putStringArrayListExtra(INTENT_COOKIES, tmp);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);
        ButterKnife.bind(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initToolbar2();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        String url = getIntent().getStringExtra(WEB_URL);
        // A missing or invalid URL only triggers a short toast; the activity carries on with
        // defaultUrl.
        if (URLUtil.isValidUrl(url)) {
            defaultUrl = url;
        } else {
            Toast.makeText(this, "非法链接", Toast.LENGTH_SHORT).show();
        }
        previousPage = getIntent().getStringExtra(INTENT_PREVIOUS);

        // For a URL ending "?bgColor=red&textColor=white", the toolbar gets "red" and "white"; an
        // absent parameter arrives as null.
        Uri uri = Uri.parse(defaultUrl);
        String bgColor = uri.getQueryParameter("bgColor");
        String textColor = uri.getQueryParameter("textColor");
        HybridUtils.applyToolbarStyle(this, toolbar, bgColor, textColor);

        setTitle(getIntent().getStringExtra(WEB_TITLE));
        fragment = new HybridFragment();
        Map<String, String> params = new HashMap<>();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        fragment.setLoadParams(defaultUrl, params);
        // Must be set before the commit, since the fragment reports its bridge while creating its
        // view.
        fragment.setBridgeReadyListener(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
        bridge.registerHandler(new ToolbarHandler(fragment), "setNavigationBar");

        Uri uri = Uri.parse(defaultUrl);
        ArrayList<String> cookies = getIntent().getStringArrayListExtra(INTENT_COOKIES);
        if (cookies != null && !cookies.isEmpty()) {
            // CookieSyncManager needs createInstance before its getInstance call below.
            CookieSyncManager.createInstance(this);
            CookieManager manager = CookieManager.getInstance();
            String domain = uri.getScheme() + "://" + uri.getHost();
            for (String cookie : cookies) {
                manager.setCookie(domain, cookie);
            }
            manager.flush();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Differs from onToolbarBackPressed only in passing true rather than false to the bridge; a
     * true result ends handling there.
     */
    @Override
    public void onBackPressed() {
        if (bridge == null || !bridge.onBackPressed(true)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Follows the same chain as onBackPressed: bridge, then web history, then the activity's
     * default back behaviour.
     */
    public void onToolbarBackPressed() {
        if (bridge == null || !bridge.onBackPressed(false)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

}
