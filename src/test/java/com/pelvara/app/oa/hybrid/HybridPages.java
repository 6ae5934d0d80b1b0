package com.pelvara.app.oa.hybrid;

import android.webkit.WebView;

import com.pelvara.app.oa.hybrid.app.HybridWebView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.host.AppHost;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * A web app page of the hybrid screen, with the device's web engine played by the test: the page
 * is reported loaded to the client the app set, and its script calls the bridge the app added as
 * "native".
 */
final class HybridPages {

    private HybridPages() {
    }

    /** The platform web view inside the open hybrid screen's web view (TBS runs on the system engine). */
    static WebView engine(AppHost host) {
        HybridWebView view = (HybridWebView) host.find("#webview_container");
        return (WebView) view.getView();
    }

    static ShadowWebView page(AppHost host) {
        return shadowOf(engine(host));
    }

    /** Reports the open page as loaded and returns its bridge. */
    static WebViewJavaScriptBridge loaded(AppHost host) {
        ShadowWebView page = page(host);
        page.getWebViewClient().onPageFinished(engine(host), page.getLastLoadedUrl());
        host.settle();
        return (WebViewJavaScriptBridge) page.getJavascriptInterface("native");
    }
}
