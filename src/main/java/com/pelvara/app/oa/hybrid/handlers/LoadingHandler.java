/*
 * Shows and hides a single delayed progress dialog for the page. The dialog is built once in the
 * constructor, so showLoading and closeLoading, both mapped to this instance, act on the same
 * dialog.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.design.dialog.DelayedProgressDialog;
import com.tencent.smtt.sdk.WebView;

/**
 * desc: 加载框
 */

public class LoadingHandler extends BaseHandler<LoadingHandler.Params> {

    private DelayedProgressDialog dialog;

    public LoadingHandler(BaseHybridFragment fragment) {
        super(fragment);
        dialog = new DelayedProgressDialog(mActivity);
        // Back can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String functionName) {
        // Any name other than showLoading, in practice closeLoading, dismisses the dialog.
        if ("showLoading".equals(functionName)) {
            if (TextUtils.isEmpty(params.text)) {
                // A null or empty text falls back to this default message.
                dialog.setMessage("请稍后...");
            } else {
                dialog.setMessage(params.text);
            }
            dialog.showWithDefaultDelay();
        } else {
            dialog.dismiss();
        }
    }

    class Params {
        String text;
    }
}
