/*
 * Keeps one ongoing system notification, with id 0, showing how many uploads have finished out of
 * how many were added. onTaskAdded, onTaskFinished and onTaskRemoved adjust two counters, rebuild
 * the title with buildTitle and repost through one shared builder. Settings such as the progress
 * bar therefore carry over between posts until changed. When the finished count catches up with
 * the total, both counters go back to zero.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.qiyu.wbg.AnimUtils;

import java.util.Locale;

/**
 * @description 文件传输通知
 */
public class UploadNotifier {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int finishedCount = 0;
    private int totalCount = 0;

    public UploadNotifier(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens the transmission list, and because auto-cancel is off the notification
        // stays after the tap.
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AnimUtils.getSmallIconRes())
                .setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                AnimUtils.getDrawableRes("icon")))
                .setTicker("上传文件").setContentTitle("正在上传")
                .setProgress(0, 0, true).setAutoCancel(false)
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        TransmissionListActivity.getIntent(context, "", 0), PendingIntent.FLAG_IMMUTABLE));
    }

    public void onTaskAdded() {
        totalCount++;
        // Each new task switches the bar back to indeterminate, replacing a full bar left by an
        // earlier completion.
        Notification notification = builder.setProgress(0, 0, true).
                setContentTitle(buildTitle())
                .build();
        notificationManager.notify(0, notification);
    }

    public void onTaskFinished() {
        finishedCount++;
        // With three tasks added, finishes post 1/3 and 2/3, then the completed title 3/3 with a
        // full bar. The counters reset after posting, so the next add shows 0/1.
        if (finishedCount == totalCount) {
            // all tasks are finished
            builder.setProgress(100, 100, false);
            Notification notification = builder.
                    setContentTitle(buildTitle())
                    .build();
            notificationManager.notify(0, notification);
            totalCount = 0;
            finishedCount = 0;
        } else {
            Notification notification = builder.
                    setContentTitle(buildTitle())
                    .build();
            notificationManager.notify(0, notification);
        }
    }

    public void onTaskRemoved() {
        totalCount--;
        // With a total of 3 and 2 finished, removing one leaves 2 of 2: the bar fills, the
        // completed title is posted and the counters reset. Dropping from one unfinished task to
        // zero posts the no-task title and also resets.
        if (totalCount > 0 && finishedCount == totalCount) {
            builder.setProgress(100, 100, false);
        }
        Notification notification = builder.
                setContentTitle(buildTitle())
                .build();
        notificationManager.notify(0, notification);
        if (finishedCount == totalCount) {
            totalCount = 0;
            finishedCount = 0;
        }
    }

    private String buildTitle() {
        return totalCount > 0 ? (totalCount > finishedCount ? String.format(Locale.CHINA, "正在上传文件, 已完成(%d/%d)", finishedCount, totalCount) :
                String.format(Locale.CHINA, "上传完成(%d/%d)", finishedCount, totalCount))
                : "暂无正在上传的任务";
    }
}
