/*
 * Shows the help page served from the account's HTTPS base URL, with a toolbar button that opens
 * the feedback form. onCreate first looks up the views, then sets a user-id cookie and configures
 * the WebView and refresh gesture, and only then loads the page, so the first request carries the
 * cookie. The back key walks the WebView history before leaving. A page title, once received,
 * replaces the toolbar title, and pull-to-refresh reloads the page.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.webactivity.BaseWebChromeClient;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.statistic.StatisticFacade;

@DeepLink("qywzk://setting/help")
public class FaqActivity extends BaseActivity {

    private WebView webView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        initToolbar2();
        // initViews must come first: initWebView dereferences the webView and
        // refreshLayout it assigns.
        initViews();
        initWebView();
        setTitle("帮助与反馈");
        // Loaded last so the cookie, settings and clients are already in place for the first
        // request.
        webView.loadUrl(Account.getInstance().getSslHttpUrl() + "/h5/faq/index.html");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // Reuses the shared menu's next_step item, relabelled as the feedback action.
        menu.findItem(R.id.next_step).setTitle("反馈");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            Intent intent = new Intent(FaqActivity.this, FeedBackActivity.class);
            FaqActivity.this.startActivity(intent);
            StatisticFacade.trackCustomEvent("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview_container);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setEnabled(true);
    }

    protected void initWebView() {
        CookieManager manager = CookieManager.getInstance();
        // Sets HZUID to the stored user id for the base URL, so requests to that host from the
        // page identify the signed-in user.
        manager.setCookie(Account.getInstance().getSslHttpUrl(),
                "HZUID=" + SettingsStore.getInstance().getUid());
        // CookieSyncManager has to exist before sync is called on it. The second createInstance
        // call returns it and flushes the cookie set above.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.createInstance(this).sync();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new TitleChromeClient(this));
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Returning true consumes long presses, so the WebView opens no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes one step back in web history when there is one. Other keys, back on
        // the first page, or back before webView is assigned fall through to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Mirrors the loaded page's title in the toolbar. Null or empty titles keep the current one,
     * such as the initial help title.
     */
    public class TitleChromeClient extends BaseWebChromeClient {

        public TitleChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                FaqActivity.this.setTitle(title);
            }
        }
    }
}
