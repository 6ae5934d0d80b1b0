package com.pelvara.app.oa.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvara.app.oa.core.util.PushTypeUtils;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a pushed message's notification says: in a group the group's name and the sender, with the
 * unread count once there is more than one; nothing for a muted chat; neither name nor text when
 * the user hides notification details. (With the app notifying itself, the notification settings'
 * local push, as on devices without the system push.)
 */
public class ChatNotificationRulesTest extends AppTest {

    @Before
    public void appNotifiesItself() {
        PushTypeUtils.setPushEnabled(true);
    }

    @After
    public void systemPushAgain() {
        PushTypeUtils.setPushEnabled(false);
    }

    private void openList(String chats) throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, chats, "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
    }

    private void receive(String targetId, String targetType, String text) throws Exception {
        ChatSeeds.push(broker, "messages/add", ChatSeeds.message("m" + text.hashCode(), ChatSeeds.LILEI, targetId,
                targetType, text, System.currentTimeMillis()));
        ChatSeeds.await(host, () -> host.shows(text));
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void groupMessageNamesTheGroupTheSenderAndTheUnreadCount() throws Exception {
        openList(ChatSeeds.chat(ChatSeeds.GROUP, "1", "项目群", 1, ChatSeeds.HANMEIMEI, "周会改期",
                System.currentTimeMillis() - 60000));
        // the synced chat, with its unread message, is stored before the new one arrives
        ChatSeeds.await(host, () -> host.shows("周会改期"));
        receive(ChatSeeds.GROUP, "1", "改到周四");

        Notification notification = notifications().get(0);
        assertEquals("项目群", shadowOf(notification).getContentTitle().toString());
        assertEquals("[2条]李雷: 改到周四", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void mutedChatRaisesNoNotification() throws Exception {
        openList(ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 0, ChatSeeds.ME, "好",
                System.currentTimeMillis() - 60000).replace("\"unread\":0", "\"unread\":0,\"notify\":false"));
        receive(ChatSeeds.LILEI, "2", "在吗");

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void hiddenDetailsKeepNameAndTextOff() throws Exception {
        openList("");
        WorkPreferences.setShowNotificationDetailSwitch(false);
        receive(ChatSeeds.LILEI, "2", "工资条已发");

        Notification notification = notifications().get(0);
        assertEquals("", shadowOf(notification).getContentTitle().toString());
        assertEquals("你收到了一条新消息", shadowOf(notification).getContentText().toString());
    }
}
