/*
 * An Android service that keeps the MQTT connection checked and counts how many app pages are
 * open. On creation it queues an MQTT connect check and starts a timer that repeats the check
 * every 60 seconds. On each tick, while the service is listed as running, the timer also calls
 * MessageAction.sendFailMessage. Clients bind through a Messenger, and ServerHandler records each
 * reply Messenger, adds msg.arg1 to the page count and broadcasts whenever the count crosses zero.
 * onDestroy cancels the timer and starts the service again.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.lib.sdk.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MQTTService extends Service {
    private Timer timer;
    /**
     * This is changed only by message 10086 in ServerHandler, by adding the sender's arg1.
     */
    private int mActivityCount = 0;//目前打开的页面数
    /**
     * The handler is created while the service is being constructed, so it is bound to the Looper
     * of the constructing thread.
     */
    private Messenger mMessenger = new Messenger(new ServerHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        try {
            MQTTAction.getMQTTActionInstance().connectCheck();
        } catch (Exception e) {
            Logger.error("mqttdev", "servicecreate_exception=" + e.getMessage());
        }

        timer = new Timer();
        // The first run is after 60 s and later runs follow every 60 s, all on the Timer's own
        // background thread.
        timer.schedule(new MyTimerTask(), 60000, 60000);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();

        // Starting the service again from onDestroy means that stopping it leads to a new instance
        // being created.
        startMqttService(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT makes the system restart the service after its process is killed
        // and deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 判断 mqtt 服务是否开启
     */
    public static boolean serviceIsRunning(Context context) {
        // This scans the running services for this class's name. It returns false when the
        // context, the ActivityManager or the service list is null.
        if (context == null)
            return false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null)
            return false;
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null)
            return false;
        Iterator<ActivityManager.RunningServiceInfo> l = serviceList.iterator();
        while (l.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = l.next();
            if (runningServiceInfo == null)
                continue;
            if (MQTTService.class.getName().equals(
                    runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static void startMqttService(Context context) {
        try {
            Intent intent = new Intent(context, MQTTService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ServerHandler extends Handler {
        /**
         * A weak reference means the handler does not keep a destroyed service alive, and
         * handleMessage returns early once the service is gone.
         */
        private WeakReference<MQTTService> outClass;
        // 所有注册过的客户端Messenger
        private List<Messenger> broadcastList = new LinkedList<>();

        ServerHandler(MQTTService activity) {
            outClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (outClass.get() == null) {
                return;
            }
            Message rMsg;
            switch (msg.what) {
                // 页面计数变化的注册消息
                case 10086:
                    // Each reply Messenger is registered once. Registered Messengers are
                    // removed when sending finds their process has died.
                    if (!broadcastList.contains(msg.replyTo))
                        broadcastList.add(msg.replyTo);
                    // Message.obtain(msg) copies arg1, replyTo and the other fields into a new
                    // message, which is the one that gets broadcast.
                    rMsg = Message.obtain(msg);
                    rMsg.what = 10086;
                    int lastCount = outClass.get().mActivityCount;
                    // For example, going from 0 to 1 broadcasts with arg2 = 1, going from 1 to 0
                    // broadcasts with arg2 = -1, and going from 2 to 3 broadcasts nothing.
                    outClass.get().mActivityCount += rMsg.arg1;
                    if (lastCount == 0 && outClass.get().mActivityCount > 0) {
                        // 回到前台
                        rMsg.arg2 = 1;
                        broadcast(rMsg);
                    } else if (lastCount > 0
                            && outClass.get().mActivityCount == 0) {
                        // 进入后台
                        rMsg.arg2 = -1;
                        broadcast(rMsg);
                    }
                    Logger.debug(
                            ActivityDetection.class,
                            "[mqtt service] application Activity Count:"
                                    + outClass.get().mActivityCount);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);

        }

        /**
         * 把消息转发给所有注册过的客户端
         */
        private void broadcast(Message msg) {
            // Dead clients are removed through the iterator while looping, and any other send
            // error is only printed. The same Message object is sent to every client.
            Iterator<Messenger> iterator = broadcastList.iterator();
            while (iterator.hasNext()) {
                Messenger messenger = iterator.next();
                try {
                    messenger.send(msg);
                } catch (DeadObjectException e) {
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * As an inner class it can call getApplicationContext. The catch matters because an exception
     * escaping a TimerTask would end the Timer's thread and stop every later check.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                MQTTAction.getMQTTActionInstance().connectCheck();
                if (serviceIsRunning(getApplicationContext())) {
                    MessageAction.getInstance().sendFailMessage();
                }
            } catch (Exception e) {
                Logger.error("mqttdev", "timertask_exception=" + e.getMessage());
            }

        }
    }
}
