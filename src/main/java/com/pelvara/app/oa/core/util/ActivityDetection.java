/*
 * Tracks whether the app is in the foreground by forwarding activity start and stop events to a
 * bound service and applying the state the service sends back. A started activity sends arg1 = 1
 * and a stopped one sends -1 through a Messenger. Until the service connects, events wait in a
 * queue that is drained in order once it does. Replies arrive on StateHandler, which stores the
 * state and calls each registered StateListener. init must run before getInstance or detach, and
 * it registers lifecycle callbacks only when FeatureFlags.detectInBaseActivity is false.
 */
package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelvara.app.oa.FeatureFlags;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.qiyu.wbg.AnimUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActivityDetection implements Application.ActivityLifecycleCallbacks,
        ServiceConnection {

    /**
     * The single instance, set by init. It is null until then, so getInstance and detach depend on
     * init having run.
     */
    private static ActivityDetection instance;
    private boolean connectSuccess = false;
    /**
     * Stays 0 until the first reply and then holds the value the service returned; only -1 counts
     * as background.
     */
    private int applicationState = 0;
    private List<StateListener> stateListeners = new ArrayList<>();
    /**
     * Holds start and stop events raised before the service is bound or while it is disconnected.
     */
    private Queue<QueuedMessage> messagesQueue = new LinkedList<>();
    private Messenger mService;
    /**
     * Reply channel placed in every outgoing message's replyTo, so the service's answers reach
     * StateHandler in this process.
     */
    private Messenger mMessenger = new Messenger(new StateHandler(this));
    private String mCurrentProcessName;

    private ActivityDetection(Application application, String processName) {
        mCurrentProcessName = processName;
        // When detection runs in the base activity, no callbacks are registered here, and detach
        // makes the matching choice when undoing setup.
        if (!FeatureFlags.detectInBaseActivity)
            application.registerActivityLifecycleCallbacks(this);
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A failure is only printed,
            // which leaves connectSuccess false so events keep queuing.
            application.bindService(new Intent(AnimUtils.getContext(), MQTTService.class), this,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(ActivityDetection.class, String.format("[%s] : %s", mCurrentProcessName,
                "init activity detection"));
    }

    public static void init(Application application, String processName) {
        ActivityDetection.instance = new ActivityDetection(application, processName);
    }

    /**
     * Unbinding does not trigger onServiceDisconnected, so connectSuccess is reset by hand here,
     * and later events are queued instead of sent.
     */
    public static void detach(Application application) {
        application.unbindService(instance);
        instance.connectSuccess = false;
        if (FeatureFlags.detectInBaseActivity) {
            BaseActivity.cleanActivityDetection();
        } else {
            application.unregisterActivityLifecycleCallbacks(instance);
        }
    }

    public static ActivityDetection getInstance() {
        return instance;
    }

    public void registerApplicationStateCallbacks(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.add(stateListener);
        }
    }

    public void unregisterApplicationStateCallbacks(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.remove(stateListener);
        }
    }

    public boolean isBackground() {
        // Before any reply the state is 0, so the app is not reported as background.
        return -1 == applicationState;
    }

    private void sendMessage(String activityName, boolean isStart) {
        if (connectSuccess) {
            // arg1 carries 1 for a start and -1 for a stop. The activity name is kept only in
            // queued entries and is never sent.
            Message msg = Message.obtain(null, 10086, isStart ? 1 : -1, 0);
            try {
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                Logger.error(ActivityDetection.class, e.getMessage());
            }
        } else {
            // Queued entries are replayed in insertion order by onServiceConnected.
            messagesQueue.add(new QueuedMessage(activityName, isStart));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        sendMessage(activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        sendMessage(activity.getClass().getSimpleName(), false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A RemoteException drops only the message it happened on; draining carries on with the
        // next entry.
        connectSuccess = true;
        mService = new Messenger(iBinder);
        if (!messagesQueue.isEmpty()) {
            // Drain the whole queue in order.
            while (!messagesQueue.isEmpty()) {
                QueuedMessage queuedMessage = messagesQueue.poll();
                Message msg = Message.obtain(null, 10086, queuedMessage.isStart ? 1 : -1, 0);
                try {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    Logger.error(ActivityDetection.class, e.getMessage());
                }
            }
        }
        Logger.info(ActivityDetection.class, String.format("[%s] : %s", mCurrentProcessName,
                "connect success"));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // From here on, new events queue up until onServiceConnected runs again.
        connectSuccess = false;
        Logger.info(ActivityDetection.class, String.format("[%s] : %s", mCurrentProcessName,
                "disconnect success"));
    }

    public interface StateListener {

        void onBackground();

        void onForeground();
    }

    private class QueuedMessage {

        public String activityName;
        public boolean isStart;

        QueuedMessage(String activityName, boolean isStart) {
            this.activityName = activityName;
            this.isStart = isStart;
        }
    }

    private static class StateHandler extends Handler {

        /**
         * A weak reference, so the handler does not keep the detector alive; get() returns null
         * once the detector has been collected.
         */
        private WeakReference<ActivityDetection> detectionRef;

        StateHandler(ActivityDetection activityDetection) {
            detectionRef = new WeakReference<ActivityDetection>(activityDetection);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {

                case 10086:
                    //前台，后台
                    int state = msg.arg2;
                    // The state is read from arg2 of the reply. -1 calls onBackground and 1 calls
                    // onForeground; any other value is stored without notifying listeners.
                    detectionRef.get().applicationState = state;
                    for (StateListener stateListener : detectionRef.get().stateListeners) {
                        if (-1 == state) {
                            stateListener.onBackground();
                        } else if (1 == state) {
                            stateListener.onForeground();
                        }
                    }
                    break;
            }
            // Handing the message to Handler after the switch keeps the default handling for every
            // message code, including unknown ones.
            super.handleMessage(msg);
        }
    }
}
