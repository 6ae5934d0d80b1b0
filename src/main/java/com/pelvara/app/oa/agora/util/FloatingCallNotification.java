/*
 * Keeps an ongoing-call notification with the fixed id 412 refreshed once a second. startTimer
 * begins a loop on tickHandler that rebuilds and posts the notification, then schedules the next
 * tick after 1000 ms. stop ends the loop, and it cancels the notification if start had set the
 * started flag. The call type from setCallType picks the small icon and whether a tap opens the
 * video channel screen, and it is read again on every rebuild.
 */
package com.pelvara.app.oa.agora.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.qiyu.wbg.AnimUtils;

public class FloatingCallNotification {

    private Context context;
    private NotificationManagerCompat notificationManager;
    private boolean started = false;
    private String durationText = "";
    /**
     * 0 is treated as a voice call and any other value as video.
     */
    private int callType;

    public FloatingCallNotification(Context context) {
        this.context = context;
        notificationManager = NotificationManagerCompat.from(context);
        // Creating an instance cancels the call notification (id 412) left from before.
        notificationManager.cancel(412);
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void start() {
        if (!started) {
            durationText = "";
            Notification n = buildNotification(durationText);
            // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot swipe it
            // away.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            started = true;
        }
    }

    public void stop() {
        if (started) {
            started = false;
            notificationManager.cancel(412);
        }
        // Pending ticks are removed even when started is false, so the loop stops however it was
        // begun.
        if (tickHandler != null)
            tickHandler.removeMessages(1);
    }

    public void startTimer() {
        tickHandler.sendEmptyMessage(1);
    }

    /**
     * Created with the no-argument constructor, the handler runs on the looper of the thread that
     * constructs this object, so that thread needs one.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                durationText = "";
                // An empty or zero duration shows the waiting text in place of a time.
                Notification notification = "".equals(durationText) || "00:00:00".equals(durationText)
                        ? buildNotification("等待对方接听")
                        : buildNotification(durationText);
                if (notification != null)
                    notificationManager.notify(412, notification);
                tickHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    private Notification buildNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconRes())
                .setContentTitle("通话时长")
                .setContentText(text)
                .setLargeIcon(getLargeIcon())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(getContentIntent());
        return builder.build();
    }

    private int getSmallIconRes() {
        return callType == 0 ? AnimUtils.getDrawableId("agora_float_window_voice") :
                AnimUtils.getDrawableId("agora_float_window_video");
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(context.getResources(), AnimUtils.getAppIconId());
    }

    private PendingIntent getContentIntent() {
        // A voice call gets no intent, so the notification then has no tap action.
        Intent intent = callType == 0 ? null :
                AgoraVideoChannelActivity.getIntent(context);
        if (intent == null)
            return null;
        // Request code 100 with FLAG_CANCEL_CURRENT replaces any earlier matching pending intent
        // instead of reusing it.
        return PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
