/*
 * A WebView client for the com.tencent.smtt WebView that handles a few URL schemes natively, sends
 * a statistics event for each finished page, and can serve resource requests from an offline
 * cache. setOfflineCacheEnabled decides whether a CacheLoader exists, built from the account's
 * mobile URL and the "rev.json" manifest name. Both shouldInterceptRequest overloads pass every
 * request to that loader while it exists and fall back to the default behaviour when it is null.
 */
package com.pelvara.app.oa.webactivity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.statistic.StatisticFacade;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CacheWebViewClient extends WebViewClient {

    protected Activity activity;
    /**
     * Null means offline caching is off; both intercept overloads test for null before every use.
     */
    protected CacheLoader offlineResources;

    public CacheWebViewClient(Activity activity, boolean enabledCache) {
        // The activity must be stored first, because setOfflineCacheEnabled passes it to the
        // CacheLoader.
        this.activity = activity;
        setOfflineCacheEnabled(enabledCache);
    }

    public void setOfflineCacheEnabled(boolean enabledCache) {
        if (enabledCache) {
            // Each call with true builds a fresh loader that replaces any earlier one; passing
            // false drops it.
            offlineResources = new CacheLoader(activity, Account.getInstance().getMobileUrl(), "rev.json");
        } else {
            offlineResources = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView that the app has handled the URL, so the page does not
        // navigate to it.
        boolean overrideUrlLoading = true;
        // Only this exact URL closes the hosting activity.
        if (url.equals("option://exitwebview")) {
            activity.finish();
        } else if (url.startsWith("qywzk://")) {
            // The qywzk URL is handed to whichever activity handles the VIEW intent for that
            // scheme.
            Intent I = new Intent("android.intent.action.VIEW", Uri.parse(url));
            activity.startActivity(I);
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
            Intent I = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // The mail, map and phone schemes go to system apps; the result stays true whether or
            // not an app was found.
            try {
                activity.startActivity(I);
            } catch (ActivityNotFoundException e) {
                // No app handles this link type; the link is ignored.
            }
        } else {
            // Every other URL is left to the base client to decide.
            overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
        }
        return overrideUrlLoading;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page is counted when loading finishes, not when it starts.
        StatisticFacade.trackWebEvent(url);
    }

    /**
     * This overload only exists from API 21; the String overload below covers older platforms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (offlineResources != null) {
            // The loader's response is returned as it is, with no fall back to super. By WebView
            // convention a null response lets the request go to the network.
            return offlineResources.interceptRequest(request.getUrl().toString());
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (offlineResources != null) {
            return offlineResources.interceptRequest(url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
}
