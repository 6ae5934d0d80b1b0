/*
 * Applies up to three page-requested effects in a fixed order: clear the WebView history, set an
 * OK result that carries the payload JSON under result_data, and finish the activity. The result
 * is set before finish, so the caller receives it when the activity closes. The callback is never
 * answered.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class CommonHandler extends BaseHandler<JSONObject> {

    public CommonHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, JSONObject args, ResponseCallback callback, String action) {
        if (JsonUtils2.getBoolean(args, "clearHistory")) {
            webView.clearHistory();
        }

        if (args.has("payload")) {
            Intent intent = new Intent();
            intent.putExtra("result_data", JsonUtils2.getJSONObject(args, "payload").toString());
            mActivity.setResult(Activity.RESULT_OK, intent);
        }

        if (JsonUtils2.getBoolean(args, "dismiss")) {
            mActivity.finish();
        }
    }
}
