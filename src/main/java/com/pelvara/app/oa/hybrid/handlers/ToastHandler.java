/*
 * Shows the page's text as a toast through AppHelper and answers success at once.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.smtt.sdk.WebView;

/**
 * 显示 toast
 */
public class ToastHandler extends BaseHandler<ToastHandler.Params> {

    public ToastHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        AppHelper.showToast(params.text);
        // The answer does not wait for the toast to disappear.
        callback.respond(JsResponse.success());
    }

    class Params {
        String text;
    }
}
