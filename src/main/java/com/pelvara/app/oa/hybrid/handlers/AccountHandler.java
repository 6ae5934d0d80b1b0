/*
 * Answers the page at once with the current account's id, avatar, name and job title, ignoring the
 * call's payload and action name.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class AccountHandler extends BaseHandler<JSONObject> {
    public AccountHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, JSONObject data, ResponseCallback callback, String action) {
        callback.respond(buildResponse());
    }

    private JsResponse buildResponse() {
        Account account = Account.getInstance();
        JSONObject data = new JSONObject();
        // JSONObject drops keys whose value is null, so a missing account field is absent from the
        // response rather than null.
        try {
            data.put("id", account.getUserId());
            data.put("avatar", account.getAvatar());
            data.put("name", account.getUserName());
            data.put("job", account.getJobTitle());
        } catch (JSONException e) {
            // A failed put is only logged; the response still succeeds with whatever fields were
            // added.
            Logger.log(TAG, e.toString());
        }
        return JsResponse.success(data);
    }
}
