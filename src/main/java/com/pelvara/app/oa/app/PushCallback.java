package com.pelvara.app.oa.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.AudioPushInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.manager.AlarmScheduler;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageDao;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.event.FetchCustomerDictsEvent;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.ODNoticeModel;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.base.NoticeBaseActivity;
import com.pelvara.app.oa.outdoor.other.event.LocationEvent;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * 接收推送消息返回
 */
public class PushCallback implements MqttCallback {
    /**
     * Tag used only for the outdoor config log line in this class.
     */
    public static final String TAG = "PushCallback";
    /**
     * Application context, so broadcasts, notifications and activity launches here never hold an
     * activity that may be gone.
     */
    private Context context = AppHelper.application;

    @Override
    public void connectionLost(Throwable cause) {
        // Runs on its own thread because the MQTT client invokes this callback on its thread, and
        // disconnecting from inside that callback can block it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tears down the old client first so the later connect check starts from a
                // disconnected state.
                MQTTAction.getMQTTActionInstance().disConnect();
                // With no network the reconnect is skipped; the connectivity broadcast in
                // ServerStartReceiver starts it again when the network returns.
                if(NetworkUtils.isNetworkConnected()) {
                    // Waits 5000 ms on the UI thread before reconnecting so a dropped link is not
                    // retried in a tight loop.
                    AppHelper.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MQTTAction.getMQTTActionInstance().connectCheck();
                        }
                    }, 5000);
                }
            }
        }).start();

    }

    /**
     * Dispatches one push payload by its "action" field; an unknown action is ignored without
     * error.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Every failure, including malformed JSON or a null field in a parsed model, is caught and
        // logged, so one bad push never breaks the MQTT callback thread.
        try {
            // Decodes the payload with the platform default charset.
            String msg = new String(message.getPayload());
            Logger.log("[PushCallback]ArrivedMsg", msg);
            JSONObject jsonObject = new JSONObject(msg);
            String action;
            // Payloads without an action are dropped silently.
            if (!jsonObject.has("action")) return;
            action = JsonUtils.getString(jsonObject, "action");
            // 评论未读数推送
            if ("comments/unread".equals(action)) {
                // Comment unread count is replaced by the pushed value; a non-numeric content goes
                // through StringUtils.toInt.
                WorkPreferences.setCommentUnreadCount(StringUtils.toInt(JsonUtils.getString(jsonObject, "content")));
                EventBus.getDefault().post(new UnReadChangedEvent(51));
            }
            // 动态未读数推送
            else if ("feed/unread".equals(action)) {
                // Unlike the other counters, feed unread is accumulated: a stored 3 plus a pushed
                // 2 gives 5.
                WorkPreferences.setFeedUnreadCount(StringUtils.toInt(JsonUtils.getString(jsonObject, "content")) + WorkPreferences.getFeedUnreadCount());
                EventBus.getDefault().post(new UnReadChangedEvent(50));
            }
            // 话题推送
            else if ("subject/chats/update".equals(action)) {
                int type = JsonUtils2.getInt(jsonObject, "content/type");
                int count = JsonUtils2.getInt(jsonObject, "content/unread");
                // Only type 302 is stored with a timestamp; every type is still posted to
                // listeners below.
                if (type==302){
                    WorkPreferences.setSubjectUnreadCount(count);
                    WorkPreferences.setSubjectUpdateTime(System.currentTimeMillis());
                }
                EventBus.getDefault().post(new UnReadChangedEvent(12, type, count));
            }
            // 通讯录推送
            else if ("security/contacts/update".equals(action)) {
                ContactManager.getInstance().syncAddressBook();
            }
            // 通讯录全部更新推送
            else if ("security/contacts/all/update".equals(action)) {
                // A full update clears local contacts before syncing, so removed entries do not
                // survive.
                ContactManager.getInstance().resetContactVersion();
                ContactManager.getInstance().syncAddressBook();
            }

            // 聊天消息推送
            else if ("chats/update".equals(action)){
                ChatData chatData = ChatData.builder(JsonUtils.getJSONObject(jsonObject, "content"));
                if (chatData==null){
                    return;
                }
                ChatListManager.getInstance().updateChat(chatData);

            }
            else if("chats/add".equals(action)){
                ChatData chatData = ChatData.builder(JsonUtils.getJSONObject(jsonObject, "content"));
                // Additions without a target id are dropped, because the chat list is keyed by it.
                if (chatData==null||chatData.targetId==null){
                    return;
                }
                ChatListManager.getInstance().updateChat(chatData);
            }
            else if ("chats/delete".equals(action)){
                ChatData chatData = ChatData.builder(JsonUtils.getJSONObject(jsonObject, "content"));
                if (chatData==null){
                    return;
                }
                // Removes the chat entry and then its stored messages for the same target id.
                ChatListManager.getInstance().deleteChat(chatData.targetId);
                ChatMessageDao.getInstance().deleteByChatId(chatData.targetId);
            }
            else if ("messages/ack".equals(action)){
                JSONObject content = JsonUtils.getJSONObject(jsonObject, "content");
                // Maps the client uuid of a sent message to the id and creation time assigned by
                // the server.
                OnMsgACK ack = new OnMsgACK();
                ack.uuid = JsonUtils.getString(content, "uuid");
                ack.newId = JsonUtils.getString(content, "id");
                ack.createdAt = JsonUtils.getString(content, "createdAt");

                // The stored message is updated before listeners are told, so they read the
                // acknowledged state.
                ChatMessageDao.getInstance().markSent(ack.uuid, ack.newId, ack.createdAt);
                EventBus.getDefault().post(ack);
            }
            else if ("messages/add".equals(action)){
                ChatMessage chatMessage = ChatMessage.builder(JsonUtils.getJSONObject(jsonObject, "content"));
                if (chatMessage==null||chatMessage.chatContent==null)return;
                ChatMessageDao.getInstance().onMessageReceived(chatMessage);

            }
            else if ("messages/update".equals(action)){
                ChatMessage chatMessage = ChatMessage.builder(JsonUtils.getJSONObject(jsonObject, "content"));
                if (chatMessage!=null&&chatMessage.chatContent!=null) {
                    ChatMessageDao.getInstance().updateMessage(chatMessage);
                }
                // Posted even when the message was null or had no content and was not stored.
                EventBus.getDefault().post(chatMessage);
            }
            else if("messages/cancel".equals(action)){
                ChatMessageDao.getInstance().onNewMessage(jsonObject);
            }
            else if ("messages/error".equals(action)){
                ChatMessageDao.getInstance().onMessageError(jsonObject);
            }


            // 待办状态改变 推送
            else if ("tasks/todo/status/update".equals(action)) {
                EventBus.getDefault().post(new UnReadChangedEvent(82));
            }
            // 提醒待办状态改变 推送
            else if ("remind/todo/status/update".equals(action)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("crm.weibangong.ai.workbranch.updateHrm"));
            }
            // 日程推送
            else if ("schedule/update".equals(action)) {
                // The schedule id is read from a nested "content" object inside "content".
                JSONObject idObject = JsonUtils2.getJSONObject(jsonObject, "content");
                String id = JsonUtils2.getString(idObject, "content");
                ScheduleCache.getInstance().handlePush(id);
            }
            // 日程提醒推送
            else if ("schedule/alert".equals(action)) {
                JSONObject idObject = JsonUtils2.getJSONObject(jsonObject, "content");
                String id = JsonUtils2.getString(idObject, "id");
                AlarmScheduler.getInstance().logBuildPush(id);
            }
            // 审批状态改变 推送
            else if ("approve/status/update".equals(action)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("crm.weibangong.ai.workbranch.updateApprovals"));
            }
            // 话题通知推送通知到通知栏
            else if ("notifications/subjects".equals(action)) {
                // Uses the throwing JSONObject getters, so a missing "content" or "alert" ends in
                // the catch block.
                String msgContent = jsonObject.getJSONObject("content").getString("alert");
                NotificationAction.getInstance().sendMsgNotification(context, "新通知", msgContent);
            } else if ("CRM/customerDictChange".equals(action)) {
                EventBus.getDefault().post(new FetchCustomerDictsEvent());
            } else if ("draft/unread".equals(action)) {
                WorkPreferences.setDraftUnreadCount(StringUtils.toInt(JsonUtils.getString(jsonObject, "content")));
                EventBus.getDefault().post(new UnReadChangedEvent(52));
            } else if ("outdoor/config".equals(action)) {
                String conConf = JsonUtils.getString(jsonObject, "content");
                // An empty config is ignored so saved settings are not overwritten.
                if (TextUtils.isEmpty(conConf)) return;
                OutdoorConfig outdoorConfig = JsonConverter.fromJson(conConf, OutdoorConfig.class);
                OutdoorSettings.saveConfig(outdoorConfig);
                EventBus.getDefault().post(new LocationEvent(outdoorConfig));
                // Logs the config read back from settings, confirming what was saved.
                Logger.log(TAG, "拜访配置:" + JsonConverter.toJson(OutdoorSettings.loadConfig()));
            } else if ("outdoorTrace/config".equals(action)) {

            } else if ("outdoorTrace/start".equals(action)) {
                // The pushed text is the prompt; an empty push falls back to the default message
                // below.
                String start = JsonUtils.getString(jsonObject, "content");
                ODNoticeModel odNoticeModel = new ODNoticeModel();
                odNoticeModel.setTitle("提醒");
                if (!TextUtils.isEmpty(start)) {
                    odNoticeModel.setMessage(start);
                } else {
                    odNoticeModel.setMessage("开启拜访轨迹");
                }

                odNoticeModel.setNegativeBtn("暂不开启");
                odNoticeModel.setPositionBtn("去开启");
                Intent intent = new Intent(context, MapActivity.class);
                // page_type 4 selects the page MapActivity opens for the trace prompt.
                intent.putExtra("page_type", 4);
                odNoticeModel.setIntent(intent);
                // Shows the in-app prompt and also a system notification, so the user sees it when
                // the app is in the background.
                NoticeBaseActivity.runActivity(context, odNoticeModel);
                NotificationAction.getInstance().sendMsgNotification(context, odNoticeModel.getTitle(), odNoticeModel.getMessage());
            } else if ("outdoorTrace/end".equals(action)) {
                // Same flow as the trace start prompt, with the close wording.
                String endConen = JsonUtils.getString(jsonObject, "content");
                ODNoticeModel odNoticeModel = new ODNoticeModel();
                odNoticeModel.setTitle("提醒");
                if (!TextUtils.isEmpty(endConen)) {
                    odNoticeModel.setMessage(endConen);
                } else {
                    odNoticeModel.setMessage("关闭拜访轨迹");
                }

                odNoticeModel.setNegativeBtn("稍后关闭");
                odNoticeModel.setPositionBtn("去关闭");
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra("page_type", 4);
                odNoticeModel.setIntent(intent);
                NoticeBaseActivity.runActivity(context, odNoticeModel);
                NotificationAction.getInstance().sendMsgNotification(context, odNoticeModel.getTitle(), odNoticeModel.getMessage());
            } else if ("vchat/created".equals(action)) {//创建电话会话
                String vchat_created = JsonUtils.getString(jsonObject, "content");
                AudioDataInfo create = JsonConverter.fromJson(vchat_created, AudioDataInfo.class);
                // The session id is set before the call screen opens so later call pushes can be
                // matched to it.
                AgoraCallManager.getInstance().setSessionId(create.sessionId);
                AgoraCallManager.getInstance().showAudioCall(context, create);

            } else if ("vchat/invited".equals(action)) {//邀请
                String vchat_invited = JsonUtils.getString(jsonObject, "content");
                AudioDataInfo invited = JsonConverter.fromJson(vchat_invited, AudioDataInfo.class);
                // Target ids are held as longs, so the account id string is converted before the
                // lookup.
                long userId = StringUtils.toLong(Account.getInstance().getUserId());
                // An invited user gets the call screen; anyone else already in the same session is
                // only told about the new invitee.
                if (invited.targetIds.contains(userId)) {
                    AgoraCallManager.getInstance().setSessionId(invited.sessionId);
                    AgoraCallManager.getInstance().showAudioCall(context, invited);
                } else if (TextUtils.equals(invited.sessionId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioInvited(invited);

                }
            } else if ("vchat/refuse".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                AudioPushInfo refuse = JsonConverter.fromJson(ref, AudioPushInfo.class);
                // Refuse, hangup and arrears carry the session in channelId and act only on the
                // current session.
                if (TextUtils.equals(refuse.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioRefused(refuse);
                }

            } else if ("vchat/hangout".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                AudioPushInfo refuse = JsonConverter.fromJson(ref, AudioPushInfo.class);
                if (TextUtils.equals(refuse.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioHangout(refuse.principalId);
                }

            } else if ("vchat/arrears".equals(action)) {

                String ref = JsonUtils.getString(jsonObject, "content");
                AudioPushInfo refuse = JsonConverter.fromJson(ref, AudioPushInfo.class);
                if (TextUtils.equals(refuse.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBalanceUsedUp();
                }
            } else if ("vchat/kickOut".equals(action)) {//踢出会话
                String ref = JsonUtils.getString(jsonObject, "content");
                AudioDataInfo audioDataInfo = JsonConverter.fromJson(ref, AudioDataInfo.class);
                // Session-scoped call events are ignored unless they match the current session id.
                if (TextUtils.equals(audioDataInfo.sessionId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioKickedOut(audioDataInfo);
                }
            } else if ("vchat/time_out".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                AudioDataInfo audioDataInfo = JsonConverter.fromJson(ref, AudioDataInfo.class);
                if (TextUtils.equals(audioDataInfo.sessionId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioTimeout(audioDataInfo.targetIds);
                }

            } else if ("vchat/permitted".equals(action)) {
                // Applied without a session check, unlike the other call events.
                AgoraCallManager.getInstance().onPermitted();
            } else if ("vchat/mute".equals(action)) {//静音
                String ref = JsonUtils.getString(jsonObject, "content");
                AudioDataInfo audioDataInfo = JsonConverter.fromJson(ref, AudioDataInfo.class);
                if (TextUtils.equals(audioDataInfo.sessionId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onAudioMuted(audioDataInfo);
                }
            } else if ("broadcast/created".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                // For broadcasts the channel id acts as the session id.
                AgoraCallManager.getInstance().setSessionId(videoDataInfo.channelId);
                AgoraCallManager.getInstance().showBroadcast(context, videoDataInfo);

            } else if ("broadcast/invited".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                long userId = StringUtils.toLong(Account.getInstance().getUserId());
                // Guests and audience both open the broadcast; other members of the current
                // channel are only told of the invitation.
                if (videoDataInfo.guestIds.contains(userId) || videoDataInfo.audienceIds.contains(userId)) {
                    AgoraCallManager.getInstance().setSessionId(videoDataInfo.channelId);
                    AgoraCallManager.getInstance().showBroadcast(context, videoDataInfo);
                } else if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastInvited(videoDataInfo);
                }
            } else if ("broadcast/accept".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastAccepted(videoDataInfo);
                }

            } else if ("broadcast/refuse".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastRefused(videoDataInfo);
                }
            } else if ("broadcast/apply".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");

                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastApply(videoDataInfo);
                }
            } else if ("broadcast/dispatch".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                // Dispatch and refuse_apply are handled without a channel check.
                AgoraCallManager.getInstance().onBroadcastDispatch(videoDataInfo);

            } else if ("broadcast/hand_up".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onHandUp(videoDataInfo);
                }

            } else if ("broadcast/hand_down".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    // The flag separates a normal hand down (false) from a refused hand up (true).
                    AgoraCallManager.getInstance().onHandDown(videoDataInfo, false);
                }
            } else if ("broadcast/refuse_hand_up".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onHandDown(videoDataInfo, true);
                }

            } else if ("broadcast/kick_out".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastKickedOut(videoDataInfo);
                }

            } else if ("broadcast/role_changed".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onRoleChanged(videoDataInfo);
                }
            } else if ("broadcast/hangout".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBroadcastHangout(videoDataInfo);
                }
            } else if ("broadcast/use_up".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {
                    AgoraCallManager.getInstance().onBalanceUsedUp();
                }
            } else if ("broadcast/shut_up".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                if (TextUtils.equals(videoDataInfo.channelId, AgoraCallManager.getInstance().getSessionId())) {

                    AgoraCallManager.getInstance().onShutUp(videoDataInfo);
                }
            } else if ("broadcast/refuse_apply".equals(action)) {
                String ref = JsonUtils.getString(jsonObject, "content");
                VideoDataInfo videoDataInfo = JsonConverter.fromJson(ref, VideoDataInfo.class);
                AgoraCallManager.getInstance().onApplyRefused(videoDataInfo);
            } else if ("inbox/new/update".equals(action)) {
                JSONObject contentObject = JsonUtils2.getJSONObject(jsonObject, "content");
                // Shown as "sender: subject".
                String msgContent = JsonUtils2.getString(contentObject,"from") + ": " +  JsonUtils2.getString(contentObject,"subject");
                NotificationAction.getInstance().sendMsgNotification(context, "新邮件", msgContent);

            } else if ("login/msg".equals(action)) {
                //移动端登录被顶掉
                String loginMsg = JsonUtils2.getString(jsonObject, "content/msg");
                // With no activity on top the message is kept in multiMsg so it can be shown
                // later.
                Activity activity = AppHelper.getTopActivity();
                if (activity != null) {
                    WbgApplicationLike.showMuitiLoginDialog(activity, loginMsg);
                } else
                    WbgApplicationLike.multiMsg = loginMsg;
            } else if ("questionnaire/unread".equals(action)) {//问卷
                // Questionnaire unread count is replaced, not added to.
                WorkPreferences.setQuestionnaireUnreadCount(StringUtils.toInt(JsonUtils.getString(jsonObject, "content")));
                EventBus.getDefault().post(new UnReadChangedEvent(80));
            }
        } catch (Exception e) {
            Logger.debug("liming", "eee==" + e.getMessage());
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
