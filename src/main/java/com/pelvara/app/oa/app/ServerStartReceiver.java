package com.pelvara.app.oa.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;

import de.greenrobot.event.EventBus;

/**
 * 系统启动或网络变化时启动服务
 */
public class ServerStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the service after boot and on every connectivity change.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startMqttService(context);

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            // Listeners are told of the network change before the MQTT service is checked.
            EventBus.getDefault().post(OnNetChanged.getInst());
            startMqttService(context);
        }

    }

    /**
     * Starts the service only when it is not running and a user is logged in; otherwise it only
     * checks the existing connection.
     */
    public static void startMqttService(Context context) {
        if (!MQTTService.serviceIsRunning(context) && !TextUtils.isEmpty(Account.getInstance().getUserId()))
            MQTTService.startMqttService(context);
        else {
            try {
                // Failures are caught so a broadcast receiver never crashes the app.
                MQTTAction.getMQTTActionInstance().connectCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
