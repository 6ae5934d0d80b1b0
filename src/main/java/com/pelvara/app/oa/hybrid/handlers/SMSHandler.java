/*
 * Opens the messaging app with recipients and body filled in from the page, leaving the sending to
 * the user.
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

import java.util.List;

/**
 * 发送短信: 打开短信界面, 填入收件人与内容
 */
public class SMSHandler extends BaseHandler<SMSHandler.Params> {

    public SMSHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        // Numbers are joined with semicolons, e.g. ["123", "456"] gives smsto:123;456; a null list
        // opens the composer with no recipient.
        String recipients = params.phoneNumbers == null ? "" : TextUtils.join(";", params.phoneNumbers);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + recipients));
        // sms_body is the extra messaging apps read as the prefilled text.
        intent.putExtra("sms_body", params.content);
        mActivity.startActivity(intent);
        callback.respond(JsResponse.success());
    }

    class Params {
        List<String> phoneNumbers;
        String content;
    }
}
