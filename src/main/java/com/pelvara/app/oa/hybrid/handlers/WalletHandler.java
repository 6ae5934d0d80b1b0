/*
 * Registered as a bridge handler, but its handle method is empty, so every action it receives is
 * dropped and no response is sent.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class WalletHandler extends BaseHandler<JSONObject> {

    public WalletHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView view, JSONObject params, ResponseCallback callback, String action) {
    }

}
