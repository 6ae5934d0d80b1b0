/*
 * Singleton around a WeChat API that shares text, images and web pages. The holder idiom creates
 * the instance on the first getInstance call, and the constructor then creates the API with the
 * application context and registers the app id. Each share method builds a media object and passes
 * it to sendMessage, which checks for the installed app, wraps the object in a message and sends a
 * request for the chosen scene.
 */
package com.pelvara.app.oa.wxapi;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {
    /**
     * Static, assigned by the constructor, which runs once when SingletonHolder is first loaded.
     */
    private static IWXAPI api;

    public enum SCENE {
        SESSION, TIMELINE, COLLECTION;
    }

    private WXUtil() {
        api = WXAPIFactory.createWXAPI(AppHelper.application, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private static class SingletonHolder {
        static WXUtil INSTANCE = new WXUtil();
    }

    public static WXUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void shareText(final String text, final SCENE scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        // The text doubles as the message description, and no thumbnail is sent.
        sendMessage(textObject, null, null, text, scene);
    }

    public void shareImage(@NonNull final Bitmap bigImage, @Nullable final String path, final SCENE scene) {
        WXImageObject imageObject = new WXImageObject(bigImage);
        // The image bytes come from the bitmap; a local path, null included, is also passed to
        // setImagePath.
        if (!URLUtil.isNetworkUrl(path)) {
            imageObject.setImagePath(path);
        }
        // The thumbnail is always 80x80 with filtering, so the aspect ratio is not kept.
        Bitmap thumb = Bitmap.createScaledBitmap(bigImage, 80, 80, true);
        sendMessage(imageObject, thumb, null, null, scene);
    }

    public void shareWebpage(final String url, final String title, final String description, final Bitmap thumb, final SCENE scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        sendMessage(webpageObject, thumb, title, description, scene);
    }

    public void sendMessage(WXMediaMessage.IMediaObject mediaObject,final Bitmap thumb, final String title, final String description, final SCENE scene) {
        // When WeChat is not installed, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            AppHelper.showToastRes(R.string.not_install_weichat_tip);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.thumbData = AndroidUtils.compressBitmap(thumb, 32, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The inner call appends the current millis to "Wbg" and the outer call appends them
        // again, so a time of 1000 would give "Wbg10001000".
        req.transaction = buildTransaction(buildTransaction("Wbg"));
        req.message = msg;
        // scene must be non-null, since switching on a null enum throws NullPointerException.
        switch (scene) {
            case SESSION:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case COLLECTION:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields just the current time in millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
