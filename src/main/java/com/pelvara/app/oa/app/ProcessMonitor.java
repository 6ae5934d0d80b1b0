package com.pelvara.app.oa.app;

import android.app.Application;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;

/**
 * Watches the app's process at start: logs which process came up, and brings the push service
 * back for a logged-in user, since the system may have stopped it with the previous process.
 */
public class ProcessMonitor {

    public static void attach(Application application) {
        Logger.info(ProcessMonitor.class, "process started, pid " + android.os.Process.myPid());
        if (Account.getInstance().isLogin() && !MQTTService.serviceIsRunning(application)) {
            MQTTService.startMqttService(application);
        }
    }
}
