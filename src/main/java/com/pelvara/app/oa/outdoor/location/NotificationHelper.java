/*
 * Builds Android notifications from a small NotificationContent value object, using the
 * support-library NotificationCompat builder. Building never posts anything; the caller gets the
 * Notification back. build delegates to buildWithIcon with icon 0. Empty fields are skipped rather
 * than set. Any error while configuring or building is printed and swallowed, so callers must
 * handle a null result.
 */
package com.pelvara.app.oa.outdoor.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qiyu.wbg.AnimUtils;

public class NotificationHelper {

    private NotificationManager notificationManager;
    private Context context;

    /**
     * Text fields start as empty strings, so an unset field counts as empty in buildWithIcon and
     * is skipped. contentIntent starts null and is then not set.
     */
    public static class NotificationContent {
        private String title;
        private String text;
        private String ticker;
        private PendingIntent contentIntent;

        public NotificationContent() {
            title = "";
            text = "";
            ticker = "";
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public PendingIntent getContentIntent() {
            return contentIntent;
        }

        public void setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
        }
    }

    public NotificationHelper(Context context) {
        // Keeping the application context rather than the caller's stops this helper from holding
        // on to an Activity.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Nullable
    public Notification build(NotificationContent content) {
        return buildWithIcon(content, 0);
    }

    // icon 为 0 时使用默认小图标
    @Nullable
    public Notification buildWithIcon(NotificationContent content, int icon) {
        Notification notification = null;
        if (content != null) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context);
            try {

                android.support.v4.app.NotificationCompat.BigTextStyle textStyle =
                        new android.support.v4.app.NotificationCompat.BigTextStyle();
                // The expanded style gets the title and text only as a pair. If either is missing,
                // the style is still attached but left empty.
                if (!TextUtils.isEmpty(content.getTitle()) && !TextUtils.isEmpty(content.getText())) {
                    textStyle.setBigContentTitle(content.getTitle())
                            .bigText(content.getText());
                }

                if (!TextUtils.isEmpty(content.getTitle())) {
                    builder.setContentTitle(content.getTitle());
                }
                if (!TextUtils.isEmpty(content.getText())) {
                    builder.setContentText(content.getText());
                }
                if (!TextUtils.isEmpty(content.getTicker())) {
                    builder.setTicker(content.getTicker());
                }

                // setOnlyAlertOnce stops later updates of the same notification from sounding
                // again. The lights blink blue, 1000 ms on and 2000 ms off.
                builder.setSmallIcon(icon == 0 ? AnimUtils.getSmallIcon() : icon)
                        .setDefaults(Notification.DEFAULT_SOUND) // 声音
                        .setAutoCancel(true) // 点击后自动消除
                        .setOnlyAlertOnce(true)
                        .setLights(Color.BLUE, 1000, 2000)
                        .setStyle(textStyle)

                        .setPriority(Notification.PRIORITY_DEFAULT);
                if (content.getContentIntent() != null)
                    builder.setContentIntent(content.getContentIntent());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // build() is tried on its own, so the result is null only when content was null or
            // build itself threw.
            try {
                notification = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return notification;
    }

}
