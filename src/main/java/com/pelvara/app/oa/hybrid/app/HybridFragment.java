/*
 * Concrete fragment that loads the URL and parameters given through setLoadParams and copies page
 * titles into the host activity's title.
 */
package com.pelvara.app.oa.hybrid.app;

import android.app.Activity;

import com.pelvara.app.oa.webactivity.base.WebActivityChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid页面Fragment
 */
public class HybridFragment extends BaseHybridFragment {

    private String url;
    private Map<String, String> params = new HashMap<>();

    @Override
    protected void loadContent() {
        loadUrl(url, params);
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new WebActivityChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                final Activity activity = getActivity();
                if (activity != null) {
                    if (title != null && !title.contains("://")) {
                        activity.setTitle(title);
                    }
                }
            }
        };
    }

    /**
     * Must be called before the view is created, since loadContent reads url and params then. A
     * null map keeps the existing empty map.
     */
    public void setLoadParams(String url, Map<String, String> params) {
        this.url = url;
        if (params != null) {
            this.params = params;
        }
    }

}
