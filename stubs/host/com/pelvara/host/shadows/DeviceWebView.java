package com.pelvara.host.shadows;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * A web view reports each page it loads as a device's does: started, its progress, its title and
 * finished, to the clients the app set (on the main looper, after the call). Robolectric's web view
 * reports nothing unless told to. The page itself is not run (the host has no browser engine). A
 * "javascript:" URL loads no page: it runs in the page that is there, as evaluateJavascript does,
 * and the page's URL stays.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.regionMatches(true, 0, "javascript:", 0, "javascript:".length())) {
            evaluateJavascript(url, null);
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }
}
