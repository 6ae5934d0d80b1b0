/*
 * Watches the phone's call state from a started service and turns an answered or dialled call into
 * a ChannelEndEvent posted on the default EventBus. onCreate registers a CallStateListener with
 * the TelephonyManager and stores the service in a static field, so other code can reach it
 * through getInstance and end it with stop. Idle and ringing states are only logged. onDestroy
 * unregisters the listener so no callbacks arrive after the service is gone.
 */
package com.pelvara.app.oa.agora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.lib.sdk.log.Logger;

import de.greenrobot.event.EventBus;

public class PhoneStatusService extends Service {

    private static final String TAG = PhoneStatusService.class.getSimpleName();
    private CallStateListener stateListener;
    private TelephonyManager telephonyManager;
    /**
     * Holds null until onCreate has run, so getInstance returns null if it is called before start
     * has taken effect.
     */
    private static PhoneStatusService instance;

    public static PhoneStatusService getInstance() {
        return instance;
    }

    /**
     * Starting a service that is already running does not create a second instance; onCreate, and
     * with it listener registration, runs only on the first start.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, PhoneStatusService.class));
    }

    public void stop() {
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be used through start and stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        stateListener = new CallStateListener();
        telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // LISTEN_CALL_STATE limits the callbacks to onCallStateChanged.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Only unregisters if onCreate got as far as obtaining the manager.
        if (telephonyManager != null) {
            // LISTEN_NONE removes the listener from every event, so a destroyed service gets no
            // more state changes.
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.log(TAG, "空闲状态");
                    break;
                // OFFHOOK covers both an answered incoming call and a dialled outgoing one;
                // subscribers to ChannelEndEvent receive the value 1.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.log(TAG, "通话状态");
                    EventBus.getDefault().post(new ChannelEndEvent(1));
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.log(TAG, "发现来电号码 :" + incomingNumber);
                    break;
            }
        }
    }
}
