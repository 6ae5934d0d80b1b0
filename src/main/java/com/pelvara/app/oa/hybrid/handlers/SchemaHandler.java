/*
 * Opens a schema url from the page, preferring an activity in this app and falling back to any app
 * that handles it, and answers the page only when that activity returns. The callback is stored
 * with pushCallback before the start and taken back with popCallback in onActivityResult, so the
 * two pair up per request.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 通过 schema 打开页面 (应用内的 qywzk:// 或其他应用), 页面关闭后回调其结果
 */
public class SchemaHandler extends BaseHandler<SchemaHandler.Params> {

    public SchemaHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        if (TextUtils.isEmpty(params.schema)) {
            callback.respond(JsResponse.error("schema is empty"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.schema));
        // Restricting to this package first makes an in-app page win over another app declaring
        // the same schema.
        intent.setPackage(mActivity.getPackageName());
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            // Clearing the package lets the system resolve the url against all apps.
            intent.setPackage(null);
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                callback.respond(JsResponse.error("no app for " + params.schema));
                return;
            }
        }
        pushCallback(callback);
        mFragment.startActivityForResult(intent, RC_SCHEMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SCHEMA) {
            ResponseCallback callback = popCallback();
            if (resultCode == Activity.RESULT_OK) {
                JSONObject result = null;
                // The returned activity may put a JSON string under result_data; a missing or
                // unparsable value still counts as success, with null data.
                String resultData = data == null ? null : data.getStringExtra("result_data");
                if (!TextUtils.isEmpty(resultData)) {
                    try {
                        result = new JSONObject(resultData);
                    } catch (Exception e) {
                        result = null;
                    }
                }
                callback.respond(JsResponse.success(result));
            } else {
                callback.respond(JsResponse.error("canceled"));
            }
        }
    }

    class Params {
        String schema;
    }
}
