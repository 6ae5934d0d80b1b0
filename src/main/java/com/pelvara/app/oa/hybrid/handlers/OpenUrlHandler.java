/*
 * Opens a url from the page in a new hybrid screen after checking that it is an http or https
 * address.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.webkit.URLUtil;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 在新的 hybrid 页面中打开链接
 */
public class OpenUrlHandler extends BaseHandler<OpenUrlHandler.Params> {

    public OpenUrlHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        // Other schemes and a null or empty url get an error, and nothing is started.
        if (!URLUtil.isNetworkUrl(params.url)) {
            callback.respond(JsResponse.error("illegal url"));
            return;
        }
        // Success is answered once the screen is launched, not when it closes.
        HybridActivity.runActivity(mActivity, params.title, params.url);
        callback.respond(JsResponse.success());
    }

    class Params {
        String url;
        String title;
    }
}
