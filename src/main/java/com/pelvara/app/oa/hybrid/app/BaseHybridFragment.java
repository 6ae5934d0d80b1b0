/*
 * Hosts a HybridWebView in a fragment, connects a JavaScript bridge to it and loads the page once
 * the view exists. onCreate stores the host activity, a main-thread Handler and the hybrid SDK
 * base URL. onCreateView binds the views, installs the clients and bridge through setupWebView,
 * then calls the subclass's loadContent. loadUrl shows a progress dialog; the WebViewClient's
 * onPageFinished injects the hybrid script and then dismisses it. Load errors and offline starts
 * show an error overlay instead. Lifecycle, permission and activity-result callbacks are forwarded
 * to the bridge, which exists only after onCreateView has run.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.HandlerLoader;
import com.pelvara.app.oa.webactivity.base.CachePathResolver;
import com.pelvara.app.oa.webactivity.base.CacheWebViewClient;
import com.pelvara.app.oa.webactivity.base.WebActivityChromeClient;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Map;

public abstract class BaseHybridFragment extends BaseFragment {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Last URL passed to loadUrl; the offline retry listener reloads this field rather than a
     * captured argument.
     */
    private String currentUrl;

    @BindView(R.id.webview_container)
    public HybridWebView mWebView;

    @BindView(R.id.error_page)
    public View mErrorPageView;

    /**
     * Set in onCreate by casting the host to BaseActivity, which throws for any other activity
     * type; it shows and dismisses the progress dialog.
     */
    private BaseActivity activity;
    protected Handler handler;
    protected WebViewJavaScriptBridge bridge;
    /**
     * Read once in onCreate; injectHybridScript uses it to resolve the cache directory of the
     * hybrid script.
     */
    private String hybridSdkUrl;
    /**
     * Must be set before onCreateView, because setupWebView reports the bridge only once, at that
     * point.
     */
    private BridgeReadyListener bridgeReadyListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Created on the thread running onCreate, so runJavascript can post work back to it from
        // the download thread.
        handler = new Handler();
        final Account account = Account.getInstance();
        hybridSdkUrl = account.getHybridSdkUrl();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 真正加载内容
     */
    protected abstract void loadContent();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_hybrid, container, false);
        ButterKnife.bind(this, contentView);
        // setupWebView must run before loadContent so the clients and the "native" interface are
        // in place before the first request.
        setupWebView();
        loadContent();
        return contentView;
    }

    public HybridWebView getWebView() {
        return mWebView;
    }

    protected void loadUrl(final String url, final Map<String, String> params) {
        currentUrl = url;
        // When offline, no request is made: the overlay shows with code -6, and a click hides it
        // and calls loadUrl again, which re-checks the network.
        if (!NetworkUtils.isNetworkConnected()) {
            showErrorPage(-6, new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mErrorPageView.setVisibility(View.GONE);
                    loadUrl(currentUrl, params);
                }
            });
            return;
        }
        // The dialog stays up until onPageFinished dismisses it.
        activity.showDialog();
        mWebView.loadUrl(url, params);
    }

    /**
     * Picks the network-error look when offline or when the code is -8 or -6, and the 404 look for
     * any other code. Only the network branch installs the click listener.
     */
    protected void showErrorPage(int errorCode, View.OnClickListener listener) {
        if (!NetworkUtils.isNetworkConnected() || errorCode == -8
                || errorCode == -6) {
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_network_error);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_failed);
            mErrorPageView.setOnClickListener(listener);
            mErrorPageView.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_error_404);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_404);
            mErrorPageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the clients from the overridable factory methods. It then builds the bridge,
     * registers the handlers HandlerLoader.load returns for this fragment, and exposes the bridge
     * to page scripts as "native" before notifying the listener.
     */
    private void setupWebView() {
        mWebView.setWebChromeClient(createWebChromeClient());
        mWebView.setWebViewClient(createWebViewClient());

        bridge = new WebViewJavaScriptBridge(mWebView);
        bridge.registerHandler(HandlerLoader.load(this));
        mWebView.addJavascriptInterface(bridge, "native");
        if (bridgeReadyListener != null) {
            bridgeReadyListener.onBridgeReady(bridge, mWebView);
        }
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebActivityChromeClient();
    }

    /**
     * Extends CacheWebViewClient so that an SSL error cancels the load, a finished page gets the
     * hybrid script and closes the dialog, and a load error blanks the page and shows the overlay
     * with reload on click.
     */
    protected WebViewClient createWebViewClient() {
        return new CacheWebViewClient(activity, true) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectHybridScript();
                BaseHybridFragment.this.activity.dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stopping the load and then replacing the body with a single space clears the
                // failed content behind the error overlay.
                view.stopLoading();
                view.loadUrl("javascript:document.body.innerHTML=\" \"");
                showErrorPage(errorCode, new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mErrorPageView.setVisibility(View.GONE);
                        mWebView.reload();
                    }
                });
            }
        };
    }

    /**
     * Prefers a cached hybrid.standard.js under the directory resolved from hybridSdkUrl, read on
     * the calling thread. Otherwise it downloads the script from the current account's SDK URL on
     * a new thread. Both paths prefix the text with "javascript:" and hand it to runJavascript.
     */
    protected void injectHybridScript() {
        final String cacheDir = CachePathResolver.getCacheDir(hybridSdkUrl);
        // The directory string is joined without a separator, so it must already end with one for
        // the file to sit inside it.
        final File file = new File(cacheDir + "hybrid.standard.js");
        if (file.exists()) {
            String script = "javascript:" + FileUtils.readFile(file.getAbsolutePath());
            runJavascript(script);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the download throws, the error is only logged and the empty script is still
                // posted, so just "javascript:" is evaluated.
                String script = "";
                try {
                    script = HybridUtils.readStreamToString(PelvaraRestClient.openInputStream(
                            Account.getInstance().getHybridSdkUrl() + "hybrid.standard.js"
                    ));
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
                script = "javascript:" + script;
                runJavascript(script);
            }
        }).start();
    }

    /**
     * Always posts to the handler's thread, because the download path reaches here from a
     * background thread.
     */
    private void runJavascript(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HybridUtils.evaluateScript(mWebView, script, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        bridge.onStart();
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the fragment's own onResume, and the bridge is notified
        // last.
        mWebView.onResume();
        super.onResume();
        bridge.onResume();
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the WebView pauses first and the bridge is notified last.
        mWebView.onPause();
        super.onPause();
        bridge.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bridge.onStop();
    }

    /**
     * Removes the WebView from its parent before clearing its children and destroying it, so the
     * destroyed view no longer sits in the hierarchy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bridge.onDestroy();
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void setBridgeReadyListener(BridgeReadyListener bridgeReadyListener) {
        this.bridgeReadyListener = bridgeReadyListener;
    }

    /**
     * Called once from setupWebView with the new bridge and web view, letting a host register
     * extra handlers before loadContent runs.
     */
    public interface BridgeReadyListener {
        void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView);
    }
}
