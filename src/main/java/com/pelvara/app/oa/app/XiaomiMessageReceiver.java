package com.pelvara.app.oa.app;

import android.content.Context;

import com.pelvara.lib.sdk.log.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "Xiaomi";

    /**
     * Last registration id uploaded, kept per receiver instance.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.debug(TAG, "onReceivePassThroughMessage is called. " + message.toString());

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.debug(TAG, "onNotificationMessageClicked is called. " + message.toString());

        // Only a click on a notification is acted on; pass-through and arrival are just logged.
        NotificationAction.clickNotification(context, message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.debug(TAG, "onNotificationMessageArrived is called. " + message.toString());

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.debug(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument, or null when there are none.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 means the registration succeeded.
            if (message.getResultCode() == 0L) {
                setRegId(cmdArg1);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.debug(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                setRegId(cmdArg1);
            }
        }
    }

    private void setRegId(String regId) {
        // Uploads only a new, non-null id, so a repeated registration result is not sent twice.
        if (regId != null && !regId.equals(mRegId)) {
            mRegId = regId;
            NotificationAction.uploadDeviceToken(NotificationAction.xiaomi_type, mRegId);
        }
    }
}
