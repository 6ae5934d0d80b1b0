/*
 * Shows download progress as one system notification, posted under id 2 through
 * NotificationManager. The chained setters only store a title, icon, progress fraction, flags or
 * builder options and return this. Nothing is posted until update() runs. update() rebuilds and
 * posts the notification, at most once per 100 ms unless progress has reached 1, and cancel()
 * removes it. Exceptions from both are logged and swallowed.
 */
package com.pelvara.app.oa.file.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.qiyu.wbg.AnimUtils;

import java.util.Locale;

/**
 * 通知栏进度
 */
public class DownloadNotification {

    private static final String TAG = DownloadNotification.class.getSimpleName();
    private Context context;
    /**
     * Built once in the constructor and reused, so options set through setTicker and
     * setContentIntent stay on every later update.
     */
    private NotificationCompat.Builder builder;
    private int iconId = AnimUtils.getIconRes();
    private String title;
    /**
     * Progress as a fraction; setProgress caps it at 1 but does not bound it below 0.
     */
    private double progress = 0;

    /**
     * Time of the last post, used by update() to throttle repeated posts.
     */
    private long lastUpdateTime = 0;
    /**
     * Copied onto each built notification in place of the builder's own flags; setCancelable and
     * setNoClear each overwrite it, so the last call wins.
     */
    private int flags;

    private boolean indeterminate;

    private NotificationManager notificationManager;

    public DownloadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AnimUtils.getIconRes())
                .setTicker(context.getResources().getString(R.string.downloading))
                .setAutoCancel(false);
    }

    public void update() {
        try {
            long now = System.currentTimeMillis();
            // Throttle: calls at 0, 50 and 150 ms post at 0 and 150 only, while a call with
            // progress at 1 posts regardless so the final state is never dropped.
            if ((now - lastUpdateTime > 100 || progress >= 1) && builder != null) {
                // The large icon is decoded from iconId again on each post, so a later setIconId
                // takes effect on the next update.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                builder.setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setProgress(100, (int) (progress * 100), indeterminate);

                // A percentage is appended only strictly between 0 and 1; at 0 or 1 the plain
                // title set above stays.
                if (0 < progress && progress < 1) {
                    if (progress < 0) {
                        builder.setContentTitle(title);
                    } else {
                        // Two decimals, e.g. progress 0.4567 gives the title followed by
                        // "（45.67%）".
                        builder.setContentTitle(title
                                + String.format(Locale.CHINA, "（%.2f", progress * 100) + "%）");
                    }
                }
                Notification n = builder.build();
                // Assigned after build() so it replaces the flags the builder produced.
                n.flags = flags;
                notificationManager.notify(2, n);
                // Stamped after posting, so the 100 ms gap is measured from the last successful
                // notify.
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.error(TAG, "An Error occurs", e);
        }
    }

    public DownloadNotification setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public DownloadNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadNotification setProgress(double progress) {
        // Values above 1 are stored as 1, which also lets update() bypass its throttle.
        this.progress = progress > 1 ? 1 : progress;
        return this;
    }

    public DownloadNotification setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public void cancel() {
        try {
            // This removes only the download notification posted under id 2.
            notificationManager.cancel(2);
        } catch (Exception e) {
            Logger.debug(TAG, "failed to cancel Notification", e);
        }
    }

    public DownloadNotification setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        return this;
    }

    public DownloadNotification setCancelable() {
        this.flags = Notification.FLAG_AUTO_CANCEL;
        return this;
    }

    public DownloadNotification setNoClear() {
        this.flags = Notification.FLAG_NO_CLEAR;
        return this;
    }

    public DownloadNotification setContentIntent(PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent);
        return this;
    }

    public double getProgress() {
        return progress;
    }
}
