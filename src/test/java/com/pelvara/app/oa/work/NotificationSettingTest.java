package com.pelvara.app.oa.work;

import android.support.v7.widget.SwitchCompat;

import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message notifications, kept on the server (config/getnotify, config/notify): the switches show
 * the server's settings; a changed switch is sent with the others; the master switch governs the
 * others; a refused change puts the switch back.
 */
public class NotificationSettingTest extends AppTest {

    private void openNotifications() {
        // The starting state: all and reply on, detail and disturb off, audio and vibrate on.
        server.set("config/getnotify", "{\"all\": true, \"reply\": true, \"detail\": false, \"disturb\": false,"
                + " \"audio\": true, \"vibrate\": true}");
        host.signIn();
        host.openLink("qywzk://setting/notify");
        assertTrue(host.current() instanceof NotificationSettingActivity);
    }

    private SwitchCompat switchOf(String target) {
        return (SwitchCompat) host.find(target);
    }

    @Test
    public void changedSwitchIsSentWithTheOthers() throws Exception {
        openNotifications();
        // The settings are fetched for the signed-in user, whose id is 1001.
        assertEquals("1001", server.received("config/getnotify").get(0).query.get("userId"));
        assertFalse(switchOf("#show_notification_detail_switch").isChecked());
        assertTrue(switchOf("#voice_switch").isChecked());
        // The hours row stays hidden because disturb starts false.
        assertFalse(host.shows("#time_set_layout"));

        host.tap("#voice_switch");
        // Tapping voice turns audio off. The body carries audio as the string "0", while the
        // untouched detail and vibrate go out as booleans with their starting values, false and
        // true.
        JSONObject body = new JSONObject(server.lastBody("config/notify"));
        assertEquals("0", body.getString("audio"));
        assertFalse(body.getBoolean("detail"));
        assertTrue(body.getBoolean("vibrate"));
        assertFalse(switchOf("#voice_switch").isChecked());
    }

    @Test
    public void doNotDisturbShowsItsHours() throws Exception {
        openNotifications();
        host.tap("#no_disturb_model_switch");
        // Turning disturb on sends it as "1", shows the hours row and leaves its start time
        // enabled.
        assertEquals("1", new JSONObject(server.lastBody("config/notify")).getString("disturb"));
        assertTrue(host.shows("#time_set_layout"));
        assertTrue(host.find("#layout_disturb_start_time").isEnabled());
    }

    @Test
    public void masterSwitchOffDisablesTheOthers() throws Exception {
        openNotifications();
        host.tap("#message_switch");
        // Switching all off sends it as "0" and disables the dependent switches.
        assertEquals("0", new JSONObject(server.lastBody("config/notify")).getString("all"));
        assertFalse(switchOf("#voice_switch").isEnabled());
        assertFalse(switchOf("#accept_reply_notification_switch").isEnabled());
    }

    @Test
    public void refusedChangePutsTheSwitchBack() {
        server.seed("{\"match\": {\"config/notify\": [{\"never\": true}]}}");
        openNotifications();
        host.tap("#shake_switch");
        assertEquals(1, server.received("config/notify").size());
        // Exactly one request was made, and after the refusal the shake switch is checked again,
        // as it was before the tap.
        assertTrue(switchOf("#shake_switch").isChecked());
        assertTrue(host.takeToasts().contains("没有匹配的记录"));
    }
}
