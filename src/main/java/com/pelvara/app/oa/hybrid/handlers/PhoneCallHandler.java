/*
 * Fills the dialer with a number from the page; ACTION_DIAL only opens the dial screen, so the
 * user still places the call.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 拨打电话: 打开拨号界面并填入号码
 */
public class PhoneCallHandler extends BaseHandler<PhoneCallHandler.Params> {

    public PhoneCallHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        // A null or empty number is refused before any intent is built.
        if (TextUtils.isEmpty(params.phoneNumber)) {
            callback.respond(JsResponse.error("phoneNumber is empty"));
            return;
        }
        // The number is appended as given, e.g. 1234567 gives tel:1234567.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.phoneNumber));
        mActivity.startActivity(intent);
        callback.respond(JsResponse.success());
    }

    class Params {
        String phoneNumber;
    }
}
