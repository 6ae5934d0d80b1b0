/*
 * WebView subclass that applies one fixed configuration at construction. Every shorter constructor
 * chains to the five-argument one, so initWebView runs exactly once whichever constructor is used,
 * including inflation from layout through the two-argument form.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * Hybrid WebView容器
 */
public class HybridWebView extends WebView {

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        this(context, attrs, defStyleAttr, null, privateBrowsing);
    }

    public HybridWebView(final Context context, final AttributeSet attrs, final int defStyle, final Map<String, Object> javaScriptInterfaces, final boolean privateBrowsing) {
        super(context, attrs, defStyle, javaScriptInterfaces, privateBrowsing);
        initWebView();
    }

    private void initWebView() {
        // settings
        WebSettings settings = getSettings();
        // The user agent comes from WbgApplicationLike and replaces the engine default for every
        // request from this view.
        settings.setUserAgentString(WbgApplicationLike.getUserAgent());
        setInitialScale(0);

        // Zoom is turned off, while wide viewport and overview mode fit the page to the screen
        // width.
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        // JavaScript must stay enabled for the injected hybrid script and the "native" bridge
        // object to work.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        // db
        settings.setCacheMode(2);
        settings.setDatabaseEnabled(false);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDisplayZoomControls(false);

        // These setters are called only on API levels that provide them; older devices keep the
        // engine defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // From API 17 on, media may start playing without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

}
