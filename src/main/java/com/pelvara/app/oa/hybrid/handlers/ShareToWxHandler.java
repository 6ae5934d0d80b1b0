/*
 * Shares from the page to WeChat through WXUtil: a webpage card when url is set, otherwise plain
 * text, and an error when both are empty.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * 分享到微信: 有链接时分享网页, 否则分享文字; scene 为 timeline 时分享到朋友圈
 */
public class ShareToWxHandler extends BaseHandler<ShareToWxHandler.Params> {

    public ShareToWxHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        // Only the exact string timeline picks TIMELINE; any other value, null included, shares to
        // SESSION.
        WXUtil.SCENE scene = "timeline".equals(params.scene) ? WXUtil.SCENE.TIMELINE : WXUtil.SCENE.SESSION;
        if (!TextUtils.isEmpty(params.url)) {
            // The card thumbnail is always the app icon; the page cannot supply its own.
            Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon);
            WXUtil.getInstance().shareWebpage(params.url, params.title, params.description, thumb, scene);
        } else if (!TextUtils.isEmpty(params.text)) {
            WXUtil.getInstance().shareText(params.text, scene);
        } else {
            callback.respond(JsResponse.error("nothing to share"));
            return;
        }
        // Success is answered as soon as the share call returns.
        callback.respond(JsResponse.success());
    }

    class Params {
        String scene;
        String text;
        String url;
        String title;
        String description;
    }
}
