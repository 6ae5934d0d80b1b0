/*
 * Keeps a foreground notification in step with the current user's stored outdoor record. On
 * creation and on each enabled StatusEvent2, a worker thread reads the record and posts a message
 * to the handler. Tag 2 starts a one-second timer whose ticks refresh the elapsed time, tag 3
 * shows a pending sign-out notice without the timer, and a missing record or any other tag removes
 * the notification. The stopped flag, set by onDestroy or a disabled event, blocks later
 * notification updates and ticks.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.db.CreateOutdoorDao;
import com.pelvara.app.oa.outdoor.location.NotificationHelper;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.BaseForegroundService;
import com.pelvara.app.oa.outdoor.other.event.StatusEvent2;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class ODOutDoorOIService  extends BaseForegroundService {
    /**
     * Daemon timer made up front; startTimer cancels it and makes a new non-daemon Timer, and
     * stopTimer nulls it.
     */
    private Timer timer = new Timer(true);
    private ODOutDoorOIService.TickTask timerTask;
    /**
     * Read on the main, worker and timer threads; set true by onDestroy or a disabled
     * StatusEvent2, false only by an enabled one.
     */
    private boolean stopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the first status check because showNotify uses it as the PendingIntent
        // request code.
        notificationId = 2;
        // Registered before the first check so StatusEvent2 posts reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        checkOutdoorStatus();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so the service can only be started.
        return null;
    }

    private void showNotify(String title, String detail) {
        Logger.log("ODOutDoorOIService", "showNotify:" + stopped);
        // Checked again here because a tick or status message may already be queued when the
        // service stops.
        if (!stopped) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            NotificationHelper.NotificationContent content = new NotificationHelper.NotificationContent();
            if (!TextUtils.isEmpty(title))
                content.setTitle(title);
            content.setTicker("云图外勤");
            if (!TextUtils.isEmpty(detail))
                content.setText(detail);
            Intent intent = new Intent(this, ODAttendanceActivity.class);
            intent.putExtra("od_type", 1);
            // With FLAG_UPDATE_CURRENT, each refresh updates the extras of the existing pending
            // intent for the same request code instead of making another.
            content.setContentIntent(PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Notification notification = notificationHelper.build(content);
            showNotification(notification);
        }
    }

    private void removeNotify() {
        Logger.log("ODOutDoorOIService", "removeNotify");
        stopTimer();
        hideNotification();
    }

    /**
     * Created while the service is being constructed, which happens on the main thread, so updates
     * from the worker and timer threads are run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by TickTask each second to redraw the elapsed time.
                case 1:
                    if (!stopped) {
                        showNotify(getString(R.string.od_out_door_outing), getWorkDuration());
                    }
                    break;
                case 2://停止通知
                    removeNotify();
                    break;
                case 3://外勤中
                    if (!stopped) {
                        // startTimer cancels any running timer first, so repeated status checks
                        // leave only one ticker.
                        startTimer();
                        showNotify(getString(R.string.od_out_door_outing), getWorkDuration());
                    }
                    break;
                case 4://签退未发送
                    // Stopped first so no later tick replaces the pending sign-out text with an
                    // elapsed time.
                    stopTimer();
                    if (!stopped) {
                        showNotify(getString(R.string.od_out_door_out_sending), null);
                    }
                    break;

            }
        }
    };

    /**
     * Measures from the record's startAt, parsed as milliseconds, to now; a missing record or a
     * start not before now gives the zero string.
     */
    private String getWorkDuration() {
        CreateOutdoorModel outdoorModel = CreateOutdoorDao.getInstance().findByUserId(Account.getInstance().getUserId());
        if (null != outdoorModel) {
            long startAt = System.currentTimeMillis();
            // For startAt "1000" and a current time of 61000, formatElapsedTime receives (61000,
            // 1000), a 60000 ms gap.
            long endAt = StringUtils.toLong(outdoorModel.startAt);
            if (startAt > endAt) {
                return DateUtils.formatElapsedTime(startAt, endAt);
            }
        }
        return "00:00:00";
    }

    private synchronized void checkOutdoorStatus() {
        if (!stopped) {
            // The lookup runs on a new thread to keep the read off the main thread; results come
            // back only as handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With an empty user id or no DAO instance nothing is posted, so the current
                    // notification is left as it is.
                    if (!TextUtils.isEmpty(Account.getInstance().getUserId()) && CreateOutdoorDao.getInstance() != null) {
                        CreateOutdoorModel outdoorModel = CreateOutdoorDao.getInstance().findByUserId(Account.getInstance().getUserId());
                        if (null == outdoorModel) {
                            handler.sendEmptyMessage(2);
                        } else {
                            // 2 外勤中
                            // 3 签退未发送
                            if (outdoorModel.outdoorTag == 2) {
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            } else if (outdoorModel.outdoorTag == 3) {
                                Message message = new Message();
                                message.what = 4;
                                handler.sendMessage(message);
                            } else
                                handler.sendEmptyMessage(2);
                        }
                    }

                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before removeNotify so ticks or messages still queued find the service stopped.
        stopped = true;
        removeNotify();
        EventBus.getDefault().unregister(this);
    }

    class TickTask extends TimerTask {

        @Override
        public void run() {
            Logger.log("ODOutDoorOIService", "ODTimeTask:" + stopped);
            // Runs on the timer's thread, so it only posts message 1 and leaves the notification
            // to the handler.
            if (!stopped) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * These Object overloads ignore what they receive: StatusEvent2 already reaches the typed
     * overloads directly, and other event types are not handled here.
     */
    public void onEvent(Object o) {
    }

    public void onEventAsync(Object o) {
    }

    public void onEventBackgroundThread(Object o) {
    }

    public void onEventMainThread(Object o) {
    }

    public void onEvent(StatusEvent2 event) {
    }


    /**
     * Work happens in this main-thread variant, so flag changes and removal run on the handler's
     * thread.
     */
    public void onEventMainThread(StatusEvent2 event) {
        // A null event counts as disabled.
        if (event != null && event.isEnabled()) {
            stopped = false;
            checkOutdoorStatus();
        } else {
            stopped = true;
            removeNotify();
        }
    }

    public void onEventBackgroundThread(StatusEvent2 event) {
    }

    public void onEventAsync(StatusEvent2 event) {
    }

    private void startTimer() {
        if (timer != null) {
            // Both the old timer and its task are cancelled before new ones are made, because a
            // cancelled Timer cannot schedule again.
            timer.cancel();
        }
        timer = new Timer();
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new ODOutDoorOIService.TickTask();
        // First tick after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Nulls both fields so the next startTimer builds fresh ones; a second call finds both
        // null and does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
