/*
 * Vibrates the device for a duration from the page and answers success right after starting, or an
 * error on a device without a vibrator.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.os.Vibrator;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 震动, duration 毫秒 (缺省 500)
 */
public class VibratorHandler extends BaseHandler<VibratorHandler.Params> {

    public VibratorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            callback.respond(JsResponse.error("no vibrator"));
            return;
        }
        // A duration of zero or less falls back to 500 ms, e.g. -1 gives 500.
        vibrator.vibrate(params.duration > 0 ? params.duration : 500);
        callback.respond(JsResponse.success());
    }

    class Params {
        long duration;
    }
}
