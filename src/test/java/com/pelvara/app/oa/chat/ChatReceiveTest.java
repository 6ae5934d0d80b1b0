/*
 * Drives the signed-in app with what the server side publishes on the broker, then checks what the
 * user sees: the chat list row and its unread badge, the posted notification and the chat it
 * opens, the open chat room, and a dialog. Each test seeds the address book and an empty chat
 * sync, signs in and opens the main screen. It then waits in ChatSeeds.awaitConnected until a
 * client is on the broker and the sync is applied, and only then publishes with ChatSeeds.push. It
 * waits with ChatSeeds.await for the pushed text before asserting.
 */
package com.pelvara.app.oa.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.core.util.PushTypeUtils;
import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receiving in real time: a message the server pushes to the user's topic on the broker shows in
 * the chat list with its unread count and raises a notification; tapping the notification opens
 * the chat with the message. The app notifies itself (the notification settings' local push, as on
 * devices without the system push). A login of the account on another device is told over the
 * screen the user is on.
 */
public class ChatReceiveTest extends AppTest {

    /**
     * Runs after every test and sets the switch back to false, so the true set by the first test
     * is not left in place for the tests that follow.
     */
    @After
    public void systemPushAgain() {
        PushTypeUtils.setPushEnabled(false);
    }

    @Test
    public void pushedMessageShowsInTheListAndItsNotificationOpensTheChat() throws Exception {
        // Turned on before sign-in, so the app posts its own notification for the pushed message;
        // the test reads that notification back from NotificationManager further down.
        PushTypeUtils.setPushEnabled(true);
        ChatSeeds.addressBook(server);
        // Empty chat and message changes, so the list starts with no chats and both the row and
        // the unread count of 1 can only come from the push.
        ChatSeeds.sync(server, "", "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);

        // Message m1 from 李雷 (1002) to the user (1001) with target type "2", stamped now.
        ChatSeeds.push(broker, "messages/add", ChatSeeds.message("m1", ChatSeeds.LILEI, ChatSeeds.ME, "2",
                "今晚加班吗", System.currentTimeMillis()));
        // Polls in 100 ms steps for up to 15 seconds and throws an AssertionError if the text
        // never appears.
        ChatSeeds.await(host, () -> host.shows("今晚加班吗"));
        assertTrue(host.shows("李雷"));
        assertEquals("1", ((TextView) host.find("#unread")).getText().toString());

        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one message was pushed, so the first posted notification is expected to be the one
        // for m1.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("李雷", shadowOf(notification).getContentTitle().toString());
        assertEquals("今晚加班吗", shadowOf(notification).getContentText().toString());

        // The PendingIntent's saved Intent is started directly, which stands for the user tapping
        // the notification.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        host.start(tapped);
        assertTrue(host.current() instanceof ChatMessageActivity);
        assertEquals("李雷", host.current().getTitle().toString());
        assertTrue(host.shows("今晚加班吗"));
    }

    @Test
    public void messageForTheOpenChatShowsThereAndIsNotCountedUnread() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, "", "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        // Opens the room for 1002 (type 2) before the push, so the message arrives while that chat
        // is on screen.
        host.openLink("qywzk://chat/chatroom?id=1002&title=李雷&type=2");

        ChatSeeds.push(broker, "messages/add", ChatSeeds.message("m2", ChatSeeds.LILEI, ChatSeeds.ME, "2",
                "我到楼下了", System.currentTimeMillis()));
        ChatSeeds.await(host, () -> host.shows("我到楼下了"));
        assertTrue(host.current() instanceof ChatMessageActivity);

        // Going back to the list shows the same message as the chat's last one; the badge checks
        // then prove it was not counted as unread.
        host.back();
        assertTrue(host.shows("我到楼下了"));
        assertFalse(host.shows("#unread"));
        assertFalse(host.shows("#chatlist_num"));
    }

    @Test
    public void messageDeliveredTwiceIsCountedOnce() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, "", "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);

        // One timestamp is shared so the duplicate is byte-for-byte the same payload, and m4 gets
        // now + 1 to sort after it.
        long now = System.currentTimeMillis();
        String first = ChatSeeds.message("m3", ChatSeeds.LILEI, ChatSeeds.ME, "2", "下午开会", now);
        // m3 is published twice with the same id; the app should keep one copy.
        ChatSeeds.push(broker, "messages/add", first);
        ChatSeeds.push(broker, "messages/add", first);
        ChatSeeds.push(broker, "messages/add", ChatSeeds.message("m4", ChatSeeds.LILEI, ChatSeeds.ME, "2",
                "三楼会议室", now + 1));
        // m4 was published last, so once it shows, both earlier copies of m3 have been handled
        // too.
        ChatSeeds.await(host, () -> host.shows("三楼会议室"));

        // m3 once plus m4 gives 2; counting the duplicate would give 3.
        assertEquals("2", ((TextView) host.find("#unread")).getText().toString());
    }

    @Test
    public void loginOnAnotherDeviceIsToldOverTheOpenChat() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, "", "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.openLink("qywzk://chat/chatroom?id=1002&title=李雷&type=2");

        // The login/msg action carries only the text to tell the user.
        ChatSeeds.push(broker, "login/msg", "{\"msg\":\"账号已在另一台设备登录\"}");
        ChatSeeds.await(host, () -> host.shows("账号已在另一台设备登录"));
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context can be a wrapper around the activity, so base contexts are unwrapped
        // until an Activity (or a non-wrapper) is reached.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The dialog must belong to the chat room on screen, not to the main screen underneath it.
        assertSame(host.current(), owner);
    }
}
