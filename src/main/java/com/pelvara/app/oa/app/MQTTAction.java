/*
 * Holds one process-wide MQTT client plus a single worker thread that runs queued tasks one at a
 * time, oldest first. Callers queue connect checks, sends, cancellations and disconnects through
 * putTask, and run polls the queue, so connecting and publishing happen off the caller's thread.
 * initConnect proceeds only for a logged-in account. It connects with the user id and access
 * token, subscribes to "u/" plus the user id, and asks ChatListManager to sync. Connection state
 * lives in mnConnectStatus and mbLastSuccess and is announced over EventBus. The send topic and
 * the client id are stored in SettingsStore.
 */
package com.pelvara.app.oa.app;

import android.text.TextUtils;

import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.crm.event.MqttConnectionStatusEvent;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.ssl.SslSocketFactory;
import com.pelvara.lib.sdk.net.ssl.SslTrustManager;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class MQTTAction implements Runnable {
    private static volatile MQTTAction mqttAction;

    /**
     * These status values are stored in mnConnectStatus and returned by getConnectStatus.
     */
    public static final int MQTT_UNCONNECT = 0;
    public static final int MQTT_CONNECTING = 1;
    public static final int MQTT_CONNECTED = 2;

    private volatile MqttClient mqttClient;
    /**
     * This is set by connect and by the disconnect task, and getConnectStatus reports it only
     * while mbLastSuccess is true.
     */
    private int mnConnectStatus = 0;
    /**
     * The queue is shared between the callers and the worker thread, and every access to it goes
     * through synchronized (mTasks).
     */
    private final LinkedList<Runnable> mTasks = new LinkedList<>();
    /**
     * This becomes false after a failed connect, which forces getConnectStatus to report
     * MQTT_UNCONNECT. It starts true, so before any attempt the status is simply mnConnectStatus,
     * which is 0.
     */
    private boolean mbLastSuccess = true;
    /**
     * These are the SettingsStore keys for the send topic and the client id.
     */
    private static final String mqttSendTopic = "mqtt_send_topic";
    private static final String mqttClientId = "mqtt_client_id";
    private MQTTAction() {}

    /**
     * Double-checked creation also starts the worker thread exactly once. mqttAction is
     * volatile.
     */
    public static MQTTAction getMQTTActionInstance() {
        if (mqttAction == null) {
            synchronized (MQTTAction.class) {
                if (mqttAction == null) {
                    mqttAction = new MQTTAction();
                    new Thread(mqttAction).start();
                }
            }
        }
        return mqttAction;
    }

    /**
     * 初始化连接
     */
    public boolean initConnect() {
        boolean ret = false;

        // The do/while(false) block lets each failed check break straight to the return with ret
        // still false. A subscribe failure is only logged, so ret still ends true. When the client
        // is already connected, connect returns true at once, and this call subscribes and syncs
        // again.
        do {
            // 未登录则放弃
            if (!Account.getInstance().isLogin()) {
                break;
            }

            // 连接
            ret = connect();
            if (!ret) {
                break;
            }

            // 订阅
            String strTopic = "u/" + Account.getInstance().getUserId();
            subscribe(strTopic);

            // 连接后做一次同步
            ChatListManager.getInstance().sync(true);

            ret = true;
        } while (false);

        return ret;
    }

    /**
     * 连接
     */
    private boolean connect() {
        boolean ret = false;

        do {
            // 已经连接了
            if (isMqttConnect()) {
                ret = true;
                break;
            }

            // 用户信息这些如果没拿到，就放弃
            if (!Account.getInstance().isLogin()
                    || TextUtils.isEmpty(Account.getInstance().getUserId())
                    || TextUtils.isEmpty(Account.getInstance().getAccessToken())) {
                ret = false;
                break;
            }

            // 开始连接
            mnConnectStatus = MQTTAction.MQTT_CONNECTING;
            // OnMsgSyncChanged is posted here and again in finally, so listeners see
            // MQTT_CONNECTING and then the outcome, whether it succeeded or failed.
            EventBus.getDefault().post(OnMsgSyncChanged.getInst());

            // 连接Id
            String strClientId = getMqttClientId();
            // With no stored id, a random UUID is generated and persisted so that later connects
            // reuse it. mqttClient is dropped so that a new client gets built with that id.
            if (TextUtils.isEmpty(strClientId)) {
                mqttClient = null;
                strClientId = UUID.randomUUID().toString();
                setMqttClientId(strClientId);
            }

            // id过长的话取后23个
            if (strClientId.length() > 22) {
                // For example, a 36-character UUID is cut to its last 23 characters, starting at
                // index 13.
                strClientId = strClientId.substring(strClientId.length() - 23);
            }

            try {
                String strServerUri = Account.getInstance().getMqttUri();
                // The client is built once and reused across reconnects. It is rebuilt only after
                // the failure path nulls it, or after a new client id is generated.
                if (mqttClient == null) {
                    Logger.info("MQTT", "ServerUri:" + strServerUri);
                    synchronized (this) {
                        mqttClient = new MqttClient(strServerUri, strClientId, new MemoryPersistence());
                    }
                }

                MqttConnectOptions options = new MqttConnectOptions();
                // A clean session means the broker keeps no subscriptions between connects, which
                // is why initConnect subscribes after each connect. Keep-alive is 20 s and the
                // connect timeout is 10 s.
                options.setCleanSession(true);
                options.setKeepAliveInterval(20);
                options.setConnectionTimeout(10);
                options.setUserName(Account.getInstance().getUserId());
                options.setPassword(Account.getInstance().getAccessToken().toCharArray());
                // A TLS socket factory is installed only for URIs that start with "ssl"; any other
                // URI uses Paho's default socket factory.
                if (strServerUri.startsWith("ssl")) {
                    options.setSocketFactory(new SslSocketFactory(new SslTrustManager()));
                }

                // The callback is set before connect, so anything that arrives right after
                // connecting is already reported to PushCallback.
                mqttClient.setCallback(new PushCallback());
                mqttClient.connect(options);

                // This is reached only when connect returned without throwing.
                mnConnectStatus = MQTTAction.MQTT_CONNECTED;
                mbLastSuccess = true;
                EventBus.getDefault().post(new MqttConnectionStatusEvent(true));

                ret = true;
            } catch (Exception e) {
                // On any failure the client is closed and dropped so that the next attempt builds
                // a fresh one, and mbLastSuccess is cleared.
                e.printStackTrace();
                mnConnectStatus = MQTTAction.MQTT_UNCONNECT;
                ret = false;
                mbLastSuccess = false;
                synchronized (this) {
                    if (mqttClient != null) {
                        try {
                            mqttClient.close();
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                    mqttClient = null;
                }
            } finally {
                EventBus.getDefault().post(OnMsgSyncChanged.getInst());
            }
        } while (false);

        return ret;
    }

    /**
     * 订阅
     */
    private void subscribe(String strTopic) {
        // This does nothing when not connected. It subscribes with QoS 0, and a failure is only
        // logged, never returned to initConnect.
        do {
            try {
                if (!isMqttConnect()) {
                    break;
                }
                mqttClient.subscribe(strTopic, 0);
            } catch (Exception e) {
                Logger.error("mqttdev", "subscribe_fail!!!");
            }
        } while (false);
    }

    /**
     * 取消连接
     */
    public void disConnect() {
        // 把所有未完成的操作清除
        clearAllTask();

        // 准备取消连接
        Runnable task = new Runnable() {
            @Override
            public void run() {
                do {
                    if (!isMqttConnect()) {
                        break;
                    }

                    try {
                        // The disconnect uses a quiesce timeout of 0 ms. The status event is
                        // posted only if disconnect and close succeed, but mnConnectStatus becomes
                        // MQTT_UNCONNECT either way.
                        mqttClient.disconnect(0L);
                        mqttClient.close();

                        synchronized (this) {
                            mqttClient = null;
                        }

                        EventBus.getDefault().post(new MqttConnectionStatusEvent(false));
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                } while (false);

                mnConnectStatus = MQTTAction.MQTT_UNCONNECT;

                EventBus.getDefault().post(OnMsgSyncChanged.getInst());
            }
        };
        putTask(task);
    }

    /**
     * 发送消息到指定的topic，不经过任务队列
     */
    public void sendAgoraMessage(String arg1Topic, String arg2Message) {
        final String topic = arg1Topic;
        final String msg = arg2Message;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Unlike sendMessage, this skips publishing when not connected and makes no
                    // reconnect attempt. String.valueOf turns a null msg into the text "null", and
                    // getBytes uses the platform default charset.
                    if (!isMqttConnect()) {
                        return;
                    }

                    byte[] bt = String.valueOf(msg).getBytes();
                    mqttClient.getTopic(topic).publish(new MqttMessage(bt));
                    Logger
                            .debug("[MQTTAction]SendMsg", msg);
                } catch (Exception e) {
                    Logger.error("MQTTAction", "sendmessageexception");
                }
            }
        }.start();
    }

    /**
     * 发送消息
     */
    public void sendMessage(final String strMessage) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The topic is read from settings on every run, with "messages/add" used when
                    // none is stored. If not connected, initConnect is tried once, and if that
                    // fails nothing is published.
                    String strSendTopic = getMqttSendTopic();
                    if (TextUtils.isEmpty(strSendTopic)) {
                        strSendTopic = "messages/add";
                    }

                    if (isMqttConnect() || initConnect()) {
                        byte[] bt = String.valueOf(strMessage).getBytes();
                        mqttClient.getTopic(strSendTopic).publish(new MqttMessage(bt));
                        Logger.debug("[MQTTAction]SendMsg", strMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        putTask(task);
    }

    /**
     * 根据id撤销消息
     */
    public void cancelMessage(final String id) {
        final byte[] data;
        // The payload is built on the caller's thread as
        // {"action":"messages/cancel","content":{"id":…,"deviceId":…}}, encoded as UTF-8, and
        // published to "messages/service".
        JSONObject Object = new JSONObject();
        JsonUtils2.putObject(Object, "action", "messages/cancel");
        JSONObject cancelId = new JSONObject();
        JsonUtils2.putObject(cancelId, "id", id);
        JsonUtils2.putObject(cancelId, "deviceId",
                SettingsStore.getInstance().getDeviceId());
        JsonUtils2.putObject(Object, "content", cancelId);
        data = Object.toString().getBytes(Charset.forName("UTF-8"));
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isMqttConnect() || initConnect()) {
                        mqttClient.getTopic("messages/service").publish(new MqttMessage(data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        putTask(task);
    }

    /**
     * 是否已经连接
     */
    public synchronized boolean isMqttConnect() {
        do {
            // This is synchronized on the instance, the same lock that connect holds while
            // assigning a new client. It is true only when a client exists and Paho reports it as
            // connected.
            if (mqttClient == null) {
                break;
            }

            if (mqttClient.isConnected()) {
                return true;
            }
        } while (false);

        return false;
    }

    /**
     * 链接状态
     */
    public int getConnectStatus() {
        int nStatus = MQTT_UNCONNECT;

        do {
            // 最后一次是成功的
            if (mbLastSuccess) {
                nStatus = mnConnectStatus;
                break;
            }
        } while (false);

        return nStatus;
    }

    /**
     * 网络链接检查
     * 如果没有，尝试重连
     */
    public void connectCheck() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Queuing the check makes it run after earlier tasks. It does nothing when already
                // connected or when the device has no network.
                do {
                    // 已经连接，无需重连
                    if (isMqttConnect()) {
                        break;
                    }

                    // 网络没连上，无需尝试
                    if (!NetworkUtils.isNetworkConnected()) {
                        break;
                    }

                    // 开始尝试连接
                    initConnect();
                } while (false);
            }
        };
        putTask(task);
    }

    /**
     * 发送Mqtt消息
     *
     * @param bAddList 是否需要添加到列表中
     */
    public static void sendMqttMessage(ChatMessage message, boolean bAddList) {
        // 表示发送的消息
        MqttMessageModel mqttMessageModel = new MqttMessageModel();
        // This builds the "messages/add" envelope, using the organization id as tenantId and
        // copying the rest of the fields from the chat message. The JSON is then queued through
        // sendMessage, so the publish happens later on the worker thread.
        mqttMessageModel.action = "messages/add";

        // 信息内容
        MqttMessageModel.SendMessageModel sendModel = new MqttMessageModel.SendMessageModel();
        sendModel.tenantId = Account.getInstance().getOrganizationId();
        sendModel.uuid = message.uuid;
        sendModel.createdAt = message.createdAt;
        sendModel.sourceId = message.sourceId;
        sendModel.sourceType = message.sourceType;
        sendModel.targetId = message.targetId;
        sendModel.targetType = message.targetType;
        sendModel.contentType = message.contentType;
        sendModel.content = message.content;
        mqttMessageModel.content = sendModel;

        // 发送消息
        String strMessage = JsonUtils2.toJsonString(mqttMessageModel);
        Logger.debug("[MQTTAction]SendMsg", strMessage);
        MQTTAction.getMQTTActionInstance().sendMessage(strMessage);

        // 存入的话，列表需要刷新
        if (bAddList) {
            // The chat list is updated right away on the caller's thread, before the queued
            // publish has run and whatever its result.
            ChatListManager listManager = ChatListManager.getInstance();

            String strChatId = message.getChatId();
            listManager.ensureChat(strChatId);
            listManager.unhideChat(strChatId);
            listManager.refreshChat(strChatId, true);
        }
    }

    /**
     * 任务循环
     */
    @Override
    public void run() {
        // The loop never ends. Any exception from a task is swallowed, so one failing task does
        // not stop the worker, and an empty queue is polled again after a 10 ms sleep.
        do {
            try {
                Runnable task = getTask();
                if (task != null) {
                    task.run();
                } else {
                    Thread.sleep(10);
                }
            } catch (Exception e) {
            }
        } while (true);
    }

    /**
     * 清空所有任务
     */
    private void clearAllTask() {
        // A task that is already running has been removed from the queue, so clearing does not
        // stop it.
        synchronized (mTasks) {
            mTasks.clear();
        }
    }

    /**
     * 添加任务
     */
    private void putTask(Runnable task) {
        synchronized (mTasks) {
            mTasks.addLast(task);
        }
    }

    /**
     * 取任务
     */
    private Runnable getTask() {
        // This returns null when the queue is empty, and run treats that as a cue to sleep.
        synchronized (mTasks) {
            Runnable task = null;

            try {
                if (!mTasks.isEmpty()) {
                    task = mTasks.removeFirst();
                }
            } catch (Exception e) {
            }

            return task;
        }
    }

    /**
     * 返回服务器地址
     */
    public String getServerUri() {
        // This returns an empty string when there is no client or the client is not connected.
        String strUri = "";

        do {
            if (mqttClient == null) {
                break;
            }

            if (!mqttClient.isConnected()) {
                break;
            }
            strUri = mqttClient.getServerURI();
        } while (false);

        return strUri;
    }

    /**
     * 设置MQTT发送到的topic
     */
    public static void setMqttSendTopic(String strTopic) {
        SettingsStore.getInstance().putString(mqttSendTopic, strTopic);
    }

    /**
     * 取得MQTT发送到的topic
     */
    public static String getMqttSendTopic() {
        return SettingsStore.getInstance().getString(mqttSendTopic);
    }

    /**
     * 设置MQTT的客户端id
     */
    public static void setMqttClientId(String strClientId) {
        // A new id takes effect only when a new client is built; the current mqttClient keeps its
        // id until it is nulled.
        SettingsStore.getInstance().putString(mqttClientId, strClientId);
    }

    /**
     * 取得MQTT的客户端id
     */
    public static String getMqttClientId() {
        return SettingsStore.getInstance().getString(mqttClientId);
    }
}
