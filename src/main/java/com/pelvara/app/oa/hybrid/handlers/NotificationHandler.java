/*
 * Posts a local notification carrying the page's title and content, whose tap brings back the
 * activity hosting the bridge; the page gets success right after posting.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 推送一条本地通知, 点击后回到当前页面
 */
public class NotificationHandler extends BaseHandler<NotificationHandler.Params> {

    /**
     * Static, so all instances share it; each notification takes the next id, so a new one does
     * not replace an earlier one while the process lives.
     */
    private static int notificationId = 3000;

    public NotificationHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String action) {
        Intent intent = new Intent(mActivity, mActivity.getClass());
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and an intent without extras make these notifications share one
        // PendingIntent, refreshed by FLAG_UPDATE_CURRENT, so each opens the same screen.
        PendingIntent pi = PendingIntent.getActivity(mActivity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(params.title)
                .setContentText(params.content)
                .setAutoCancel(true)
                .setContentIntent(pi);
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId++, builder.build());
        callback.respond(JsResponse.success());
    }

    class Params {
        String title;
        String content;
    }
}
