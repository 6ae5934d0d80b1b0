/*
 * Opens the ZXingScanActivity scanner for the page. When identify is false, the callback is queued
 * and the scanner is started for a result with RC_CODE_SCAN, and onActivityResult answers with the
 * scanned text or with "failed". When identify is true, the scanner is started from the activity
 * without a result code, and the page gets no response.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class CodeScanHandler extends BaseHandler<CodeScanHandler.Params> {

    public CodeScanHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, Params args, ResponseCallback callback, String action) {
        if (args.identify) {
            ZXingScanActivity.runActivity(mActivity);
        } else {
            pushCallback(callback);
            ZXingScanActivity.runActivity(mFragment, RC_CODE_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_CODE_SCAN) {
            ResponseCallback callback = popCallback();
            if (resultCode == Activity.RESULT_OK) {
                // buildResponse puts the scan_result_data extra into a one-field object under the
                // key text.
                callback.respond(JsResponse.success(buildResponse(data)));
            } else {
                callback.respond(JsResponse.error("failed"));
            }
        }
    }

    private JSONObject buildResponse(Intent data) {
        JSONObject o = new JSONObject();
        JsonUtils2.putObject(o, "text", data.getStringExtra("scan_result_data"));
        return o;
    }

    /**
     * Typed arguments for handle; identify chooses between the two launch paths.
     */
    class Params {
        boolean identify;
    }
}
