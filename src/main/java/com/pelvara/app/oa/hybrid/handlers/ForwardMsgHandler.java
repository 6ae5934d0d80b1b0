/*
 * Sends the page's parameters to the chat forwarding screen. It does this by turning them into a
 * schema URL and firing an ACTION_VIEW intent from the fragment.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.core.schema.SchemaUrls;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class ForwardMsgHandler extends BaseHandler<JSONObject> {
    public ForwardMsgHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, JSONObject params, ResponseCallback callback, String functionName) {
        // The whole params object goes to buildSchemaUrl with the "chat/forward" path, so this
        // handler reads no field itself.
        String schemaUrl = SchemaUrls.buildSchemaUrl("chat/forward", params);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(schemaUrl));
        // Started from the fragment, and no response is sent to the callback.
        mFragment.startActivity(intent);
    }
}
