/*
 * Posts local system notifications for incoming chat messages, chat updates and plain text alerts,
 * and also handles notification taps and device push tokens. The three public send methods each
 * build a title, a text and a chat id, then hand off to sendNotification. sendNotification applies
 * the push, login, message and do-not-disturb switches before posting through NotificationManager.
 * A notification is held back when the user is looking at the app, which isApplicationCurrentUse,
 * isScreenOn and inKeyguardRestrictedInputMode decide together. Tap payloads go from
 * clickNotification to runActivity, which opens OAActivity with extras. uploadDeviceToken keeps
 * tokenType, tokenValue and tokenUploaded_1 in AppConfig so that an unchanged token is posted only
 * once.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.util.PushTypeUtils;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.Contact;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理通知
 */
public class NotificationAction {

    private static final String TAG = "NotificationAction";
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static NotificationAction notificationAction;
    public static String xiaomi_type = "xiaomi";
    public static String baidu_type = "baidu";
    /**
     * Sent as the "type" extra on chat notifications; PUSH_TYPE_CONFERENCE replaces the parsed
     * type for video chat taps in clickNotification.
     */
    public static String PUSH_TYPE_MESSAGE = "0";
    public static String PUSH_TYPE_MAIL = "1";
    public static String PUSH_TYPE_CONFERENCE = "2";

    private NotificationAction() {
    }

    public static NotificationAction getInstance() {
        if (notificationAction == null) {
            notificationAction = new NotificationAction();
        }
        return notificationAction;
    }

    /**
     * 发送消息通知
     */
    public void sendMessageNotification(ChatMessage msgInfo) {
        // Checked again in sendNotification; testing it here skips the chat lookup and text
        // building when push is off.
        if (!PushTypeUtils.isPushEnabled()) {
            return;
        }

        // System-style messages never produce a notification.
        if (msgInfo.isSystemStyle()) {
            return;
        }

        Context context = AppHelper.application;
        // The notification is suppressed only when all three hold: the app's activity is on top,
        // the screen is on and the keyguard is not up. In any other case, such as the app being in
        // front behind a lock screen, it goes ahead.
        if (isApplicationCurrentUse(context) && isScreenOn(context) && !inKeyguardRestrictedInputMode(context)) {
            return;
        }
        ChatData chatData = ChatListManager.getInstance().getChat(msgInfo.getChatId());

        // The unread count and the chat's notify flag both come from the stored chat record; the
        // flag is only applied at the end, so text is built even for a muted chat.
        int unreadCount = StringUtils.toInt(chatData.unread);
        boolean bAlert = chatData.notify;

        String content = "";
        String chatName = "";
        // Target types "1" and "11" take the chat's name as the title, falling back to a fixed
        // label, and prefix the sender's name when it is known. For example, sender Li with text
        // "hi" gives "Li: hi".
        if ("1".equals(msgInfo.targetType) || "11".equals(msgInfo.targetType)) {
            //群聊或讨论组
            chatName = TextUtils.isEmpty(chatData.getFullname()) ? "群聊" : chatData.getFullname();
            content = msgInfo.getText();
            Contact c = Contact.fromId(msgInfo.sourceId);

            if (!TextUtils.isEmpty(c.getFullName())) {
                content = c.getFullName() + ": " + content;
            }

        } else {
            //单聊
            chatName = Contact.fromId(msgInfo.sourceId).getFullName();
            content = msgInfo.getText();
        }

        // For example, 3 unread gives "[3条]Li: hi"; a count of 0 or 1 adds no prefix.
        if (unreadCount > 1) {
            content = "[" + unreadCount + "条]" + content;
        }

        // For target types other than "2", "1" and "11", the id stays empty, so sendNotification
        // adds no objectid or type extras.
        String chatId = "";
        if ("2".equals(msgInfo.targetType) || "1".equals(msgInfo.targetType) || "11".equals(msgInfo.targetType)) {
            chatId = msgInfo.getChatId();
        }
        // Source type "7" overrides the earlier choices whatever the target type. It sets the chat
        // id, takes the title from a string resource and resets the content to the plain text,
        // dropping the sender and unread prefixes.
        if ("7".equals(msgInfo.sourceType)) {
            //微米
            chatId = msgInfo.getChatId();
            chatName = context.getString(R.string.weimi);
            content = msgInfo.getText();
        }

        // A chat with notify off ends here without posting anything.
        if (bAlert) {
            sendNotification(context, chatName, content, chatId);
        }
    }

    /**
     * 发送chat通知
     */
    public void sendChatNotification(ChatData chat) {

        if (!PushTypeUtils.isPushEnabled()) {
            return;
        }
        Application context = AppHelper.application;
        // Same foreground rule as sendMessageNotification; unlike that method, there is no
        // system-style check here.
        if (isApplicationCurrentUse(context) && isScreenOn(context) && !inKeyguardRestrictedInputMode(context)) {
            return;
        }
        int unreadCount = StringUtils.toInt(chat.unread);
        boolean bAlert = chat.notify;

        String chatName = chat.getFullname();
        String content = chat.getLastMsg();
        // The chat's targetId becomes both the objectid extra and the source of the notification
        // id, so repeated updates for one chat replace each other.
        String chatId = chat.targetId;

        if (unreadCount > 1) {
            content = "[" + unreadCount + "条]" + content;
        }

        if (bAlert) {
            sendNotification(context, chatName, content, chatId);
        }
    }

    /**
     * 发送通知
     */
    public void sendMsgNotification(Context context, String title, String description) {

        if (!PushTypeUtils.isPushEnabled()) {
            return;
        }

        // The objectId passed on is empty, so these notifications carry no objectid extra.
        if (isApplicationCurrentUse(context) && isScreenOn(context) && !inKeyguardRestrictedInputMode(context)) {
            return;
        }

        // When the reply-notification switch is off, any description containing either keyword is
        // dropped; an empty description still goes through.
        if (!WorkPreferences.isAcceptReplyNotificationSwitch()) {
            if (!TextUtils.isEmpty(description) && (description.contains("评论") || description.contains("回复"))) {
                return;
            }
        }
        sendNotification(context, title, description, "");
    }


    /**
     * 发送通知
     */
    private static void sendNotification(Context context, String title, String description, String objectId) {

        // Every caller tests this first, but checking it here means each path through this method
        // honours the push switch.
        if (!PushTypeUtils.isPushEnabled()) {
            return;
        }

        // Both conditions must hold: the user must be logged in and the message switch must be on.
        if (!(Account.getInstance().isLogin() && WorkPreferences.isMessageSwitch())) {
            return;
        }

        if (checkDisturbTime()) {
            return;
        }

        // With details hidden, the title is blanked and the text becomes a generic hint, so no
        // chat name or message content is shown.
        if (!WorkPreferences.isShowNotificationDetailSwitch()) {
            description = context.getString(R.string.notification_hide_tip);
            title = "";
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, OAActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an OAActivity already on top instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (!TextUtils.isEmpty(objectId)) {
            intent.putExtra("objectid", objectId);
            intent.putExtra("type", PUSH_TYPE_MESSAGE);
        }

        // The request code and the notify id both come from StringUtils.toInt(objectId). Taps for
        // the same chat therefore share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, StringUtils.toInt(objectId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder mBuilder = new Notification.Builder(context);

        mBuilder.setSmallIcon(AnimUtils.getSmallIcon()).setContentTitle(title).setContentText(description)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pendingIntent);

        // setShowWhen and the max priority are applied only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setShowWhen(true).setPriority(Notification.PRIORITY_MAX);
        }

        boolean bVoice = WorkPreferences.isVoiceSwitch();
        boolean bShake = WorkPreferences.isShakeSwitch();

        // Both switches on gives SOUND|VIBRATE, and one switch on gives just that flag. With
        // neither switch on, setDefaults is never called.
        int defaultNotifyValue = 0;

        if (bVoice && bShake) {
            defaultNotifyValue = defaultNotifyValue | Notification.DEFAULT_SOUND;
            defaultNotifyValue = defaultNotifyValue | Notification.DEFAULT_VIBRATE;
            mBuilder.setDefaults(defaultNotifyValue);
        } else if (bVoice) {
            defaultNotifyValue = defaultNotifyValue | Notification.DEFAULT_SOUND;
            mBuilder.setDefaults(defaultNotifyValue);
        } else if (bShake) {
            defaultNotifyValue = defaultNotifyValue | Notification.DEFAULT_VIBRATE;
            mBuilder.setDefaults(defaultNotifyValue);
        }

        // The same id as the PendingIntent request code, so a newer notification for a chat
        // replaces the one already shown.
        notificationManager.notify(StringUtils.toInt(objectId), mBuilder.getNotification());
    }

    /**
     * 检查免打扰时间
     */
    private static boolean checkDisturbTime() {
        // Any exception is logged and treated as outside the quiet window, so notifications still
        // go out.
        try {
            if (WorkPreferences.isNoDisturbModelSwitch()) {
                long start = WorkPreferences.getNoDisturbStartTime();
                long end = WorkPreferences.getNoDisturbEndTime();

                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(start);

                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(end);

                // Only the hour and minute of the stored start and end are used, placed on today's
                // date.
                Calendar windowStart = Calendar.getInstance();
                windowStart.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
                windowStart.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));

                Calendar windowEnd = Calendar.getInstance();
                windowEnd.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY));
                windowEnd.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE));

                long curTime = System.currentTimeMillis();
                // A stored start greater than the end is handled as a window that crosses
                // midnight. For a window from 22:00 to 07:00, at 23:30 the window runs from today
                // 22:00 to tomorrow 07:00. At 06:00 it runs from yesterday 22:00 to today 07:00.
                if (start > end) {
                    if (curTime < windowEnd.getTimeInMillis()) {
                        windowStart.add(Calendar.DATE, -1);
                    } else {
                        windowEnd.add(Calendar.DATE, 1);
                    }
                }
                long startTime = windowStart.getTimeInMillis();
                long endTime = windowEnd.getTimeInMillis();

                // The bounds are strict, so a time exactly at the start or the end counts as
                // outside, and equal times give an empty window.
                return curTime > startTime && curTime < endTime;
            }
        } catch (Exception e) {
            Logger.log(TAG, "checkDisturbTime", e);
        }

        return false;
    }

    /**
     * 判断是否是在该app内
     */
    public static boolean isApplicationCurrentUse(Context context) {

        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is read; the app counts as in use when that task's top activity
            // belongs to this package.
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
            if (!rti.isEmpty()) {
                ComponentName cn = rti.get(0).topActivity;
                if (cn != null) {
                    //判断是否为顶部activity
                    if (context.getPackageName().equals(cn.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "isApplicationCurrentUse", e);
        }

        return false;
    }

    /**
     * If reading the power state throws, the result is false. That breaks the three-way
     * suppression test in the callers, so the notification is posted.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Logger.log("screen", powerManager.isScreenOn() + " screen on");
            return powerManager.isScreenOn();
        } catch (Exception e) {
            Logger.log(TAG, "isScreenOn", e);
            return false;
        }
    }

    /**
     * If this throws, the result is false and the device is handled as unlocked.
     */
    public static boolean inKeyguardRestrictedInputMode(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            Logger.log(TAG, "inKeyguardRestrictedInputMode", e);
            return false;
        }
    }

    /**
     * 取消通知
     */
    public void cacelNotice(Context context) {

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Removes every notification this app has posted, not only chat ones.
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            Logger.log(TAG, "cacelNotice", e);
        }
    }

    /**
     * The title argument is parsed as a JSON payload carrying type, subtype and id. The actions
     * vchat/created and vchat/invited switch the type to conference and add the invite content. An
     * empty title, or a parse failure, leaves the affected fields null, and runActivity is still
     * called.
     */
    public static void clickNotification(Context fContext, String title) {
        // 通知使用
        String type = null;
        String subtype = null;
        String objectId = null;
        String inviteContent = null;

        try {
            if (!TextUtils.isEmpty(title)) {
                JSONObject notification_params_json = new JSONObject(title);
                type = JsonUtils2.getString(notification_params_json, "type");
                subtype = JsonUtils2.getString(notification_params_json, "subtype");
                objectId = JsonUtils2.getString(notification_params_json, "id");
                String action = JsonUtils2.getString(notification_params_json, "action");
                if (!TextUtils.isEmpty(action)) {
                    if ("vchat/created".equals(action) || "vchat/invited".equals(action)) {
                        type = PUSH_TYPE_CONFERENCE;
                        inviteContent = JsonUtils2.getString(notification_params_json, "content");
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        runActivity(fContext, type, subtype, objectId, inviteContent);
    }

    /**
     * A null context does nothing. NEW_TASK is set so the activity can be started from a context
     * that is not an activity, and null values are still put as extras.
     */
    public static void runActivity(Context fContext, String type, String subtype, String objectId, String inviteContent) {

        if (fContext != null) {

            Intent fIntent = new Intent(fContext, OAActivity.class);
            fIntent.putExtra("type", type);
            fIntent.putExtra("subtype", subtype);
            fIntent.putExtra("objectid", objectId);
            fIntent.putExtra("inviteContent", inviteContent);
            fIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fContext.startActivity(fIntent);
        }
    }

    /**
     * Resetting the flag makes the next uploadDeviceToken call post even an unchanged token.
     */
    public static void clearTokenUploadFlag() {
        AppConfig.putString("tokenUploaded_1", "0");
    }

    /**
     * The upload is skipped only when the stored type and value both match and the uploaded flag
     * is "1"; any change stores the new pair and uploads again.
     */
    public static void uploadDeviceToken(String type, String value) {
        boolean bExist = false;
        if (AppConfig.getString("tokenType").equals(type)) {
            if (AppConfig.getString("tokenValue").equals(value)) {
                if (AppConfig.getString("tokenUploaded_1").equals("1")) {
                    bExist = true;
                }
            }
        }

        if (bExist) {
            return;
        }
        AppConfig.putString("tokenType", type);
        AppConfig.putString("tokenValue", value);
        AppConfig.putString("tokenUploaded_1", "0");//未上传
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {

            @Override
            public void onResult(String result, JSONObject object, JSONArray objectArray, String responseHeader) {

                if (result == null) {
                    // Only a null result marks the token as uploaded; any other result leaves "0"
                    // so the next call retries.
                    AppConfig.putString("tokenUploaded_1", "1");//设为已上传
                }
            }
        };

        JSONObject params = new JSONObject();
        JsonUtils2.putObject(params, "type", type);
        JsonUtils2.putObject(params, "token", value);
        // enablePush is sent as 0 when push is enabled and as 1 when it is disabled.
        JsonUtils2.putInt(params, "enablePush", PushTypeUtils.isPushEnabled() ? 0 : 1);

        PelvaraRestClient.postWithResultCallback(AppHelper.application, "config/third", null, params.toString(), callback);
    }

}
