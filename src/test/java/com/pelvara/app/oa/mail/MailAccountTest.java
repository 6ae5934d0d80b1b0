/*
 * Binds and changes mail accounts through the mail screens and checks the JSON bodies the server
 * receives. openAddAccount makes the mail login report that the user has no bound account, then
 * opens the add-account screen. Binding sends a collectVO with the typed user and password, or
 * with the POP and SMTP settings from the advanced screen. The reminder switch sends its new
 * state, and it turns back when the server refuses. A bound account's new password is sent through
 * the settings screen.
 */
package com.pelvara.app.oa.mail;

import android.webkit.WebView;
import android.widget.TextView;

import com.pelvara.app.oa.mail.activity.AddAccountActivity;
import com.pelvara.app.oa.mail.activity.AdvancedMailSetting;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.activity.HelpPageActivity;
import com.pelvara.app.oa.mail.activity.MailSettingActivity;
import com.pelvara.app.oa.mail.activity.MailUpdatePassActivtiy;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mail accounts and settings: binding a first mail account (also with advanced server settings),
 * an account the server already has, the new-mail reminder switch, a bound account's new password;
 * the mail help.
 */
public class MailAccountTest extends AppTest {

    /** Signed in as a user without a bound mail account, the mail's add-account screen opened. */
    private void openAddAccount() {
        // A setCollect login result means no mail account is bound, so the empty mailbox offers
        // the add button.
        server.set("action/login/wbgLogin.do", "{\"results\":\"setCollect\",\"sid\":\"sid-0\",\"userIdentity\":\"ident-1\"}");
        host.signIn();
        host.openLink("qywzk://mail");
        host.tap("#add_email_btn");
    }

    @Test
    public void firstAccountIsBoundFromTheEmptyMailbox() throws Exception {
        server.answer("action/login/setCollectLogin.do", "{}", "{\"user\":\"" + MailSeeds.USER + "\",\"sid\":\"sid-1\","
                + "\"groupId\":\"2\"}");
        openAddAccount();
        assertTrue(host.current() instanceof AddAccountActivity);
        host.type("#user_account", MailSeeds.USER);
        host.type("#password", "mail-secret");
        // The mailbox and inbox are set up before tapping add, so the list that opens after
        // binding has mails.
        MailSeeds.mailbox(server);
        MailSeeds.inbox(server);
        host.tap("#add_btn");

        JSONObject bound = new JSONObject(server.lastBody("action/login/setCollectLogin.do"));
        assertEquals(MailSeeds.USER, bound.getJSONObject("collectVO").getString("username"));
        assertEquals("mail-secret", bound.getJSONObject("collectVO").getString("password"));
        // The identity comes from the first login, and a second mail login follows the binding
        // before the inbox opens.
        assertEquals("ident-1", bound.getString("userIdentity"));
        assertTrue(host.current() instanceof EmailListActivity);
        assertEquals(2, server.received("action/login/wbgLogin.do").size());
        assertTrue(host.shows("季度报告"));
    }

    @Test
    public void accountTheServerAlreadyHasIsRefused() throws Exception {
        // the mail service's error code comes as the status
        server.seed("{\"match\":{\"action/login/setCollectLogin.do\":[{\"request\":{},\"status\":\"logerr-EXISTS\","
                + "\"message\":\"exists\"}]}}");
        openAddAccount();
        host.type("#user_account", MailSeeds.USER);
        host.type("#password", "mail-secret");
        host.tap("#add_btn");

        // The error status is shown as the already-exists toast, and the add screen stays open.
        assertEquals("[该邮箱账号已存在]", host.takeToasts().toString());
        assertTrue(host.current() instanceof AddAccountActivity);
    }

    @Test
    public void newMailReminderTurnedOff() throws Exception {
        // The server reports the reminder as on (1), so the switch starts on; either activated or
        // checked is accepted as on.
        server.set("action/setting/getRemind.do", "{\"remind\":{\"mailSwitchTap\":1}}");
        MailSeeds.operationsSucceed(server, "action/setting/setRemind.do");
        MailSeeds.openInbox(server, host);
        host.tap("#nav_imagebutton_right");
        host.tap("邮箱设置");
        assertTrue(host.current() instanceof MailSettingActivity);
        assertTrue(host.find("#notify_onoff").isActivated() || ((android.widget.Checkable) host.find("#notify_onoff")).isChecked());
        host.tap("#notify_onoff");

        JSONObject remind = new JSONObject(server.lastBody("action/setting/setRemind.do"));
        // Turning the switch off sends mailSwitchTap 0.
        assertEquals(0, remind.getJSONObject("remind").getInt("mailSwitchTap"));
    }

    @Test
    public void reminderSwitchTheServerRefusesIsSentOnceAndTurnsBack() throws Exception {
        server.set("action/setting/getRemind.do", "{\"remind\":{\"mailSwitchTap\":1}}");
        server.refuse("action/setting/setRemind.do", "{}", "设置失败");
        MailSeeds.openInbox(server, host);
        host.tap("#nav_imagebutton_right");
        host.tap("邮箱设置");
        host.tap("#notify_onoff");

        // A refused change is sent only once, and the switch turns back on.
        assertEquals(1, server.received("action/setting/setRemind.do").size());
        assertTrue(((android.widget.Checkable) host.find("#notify_onoff")).isChecked());
    }

    @Test
    public void boundAccountGetsItsNewPassword() throws Exception {
        MailSeeds.mailbox(server);
        MailSeeds.inbox(server);
        // A SUCCESS login means an account is already bound, so settings list it under its
        // address.
        server.set("action/login/wbgLogin.do", "{\"results\":\"SUCCESS\",\"sid\":\"sid-1\",\"user\":\"" + MailSeeds.USER
                + "\",\"groupId\":\"2\",\"userIdentity\":\"ident-1\"}");
        MailSeeds.operationsSucceed(server, "action/setting/updateCollect.do");
        host.signIn();
        host.openLink("qywzk://mail");
        host.tap("#nav_imagebutton_right");
        host.tap("邮箱设置");
        host.tap(MailSeeds.USER);
        host.tap("编辑");
        assertTrue(host.current() instanceof MailUpdatePassActivtiy);
        host.type("#mail_pass", "new-secret");
        host.tap("#add_btn");

        JSONObject update = new JSONObject(server.lastBody("action/setting/updateCollect.do"));
        // The new password is sent together with the unchanged account name, and the settings
        // screen is shown again.
        assertEquals("new-secret", update.getJSONObject("collectVO").getString("password"));
        assertEquals(MailSeeds.USER, update.getJSONObject("collectVO").getString("username"));
        assertTrue(host.current() instanceof MailSettingActivity);
    }

    @Test
    public void accountBoundWithAdvancedServerSettings() throws Exception {
        // The config lookup for the typed user returns suggested POP and SMTP settings, which
        // prefill the advanced screen.
        server.answer("action/login/getCollectConfLogin.do", "{\"collectUser\":\"" + MailSeeds.USER + "\"}",
                "{\"collectConf\":{\"popUser\":\"" + MailSeeds.USER + "\",\"popPass\":\"mail-secret\","
                + "\"popAddr\":\"pop.example.com\",\"popPort\":\"995\",\"popSSL\":\"1\",\"smtpUser\":\""
                + MailSeeds.USER + "\",\"smtpPass\":\"mail-secret\",\"smtpAddr\":\"smtp.example.com\","
                + "\"smtpPort\":\"465\",\"smtpSSL\":\"1\"}}");
        server.answer("action/login/setCollectLogin.do", "{}", "{\"user\":\"" + MailSeeds.USER + "\",\"sid\":\"sid-1\"}");
        openAddAccount();
        host.type("#user_account", MailSeeds.USER);
        host.type("#password", "mail-secret");
        host.tap("#nav_imagebutton_right");
        assertTrue(host.current() instanceof AdvancedMailSetting);
        assertEquals("pop.example.com", ((TextView) host.find("#mail_pop_address")).getText().toString());
        // Only the SMTP address is changed; the other fields are saved as suggested, for example
        // SMTP port 465 with SSL 1.
        host.type("#mail_smtp_address", "mail.example.com");
        host.tap("#nav_button_right");

        JSONObject collect = new JSONObject(server.lastBody("action/login/setCollectLogin.do")).getJSONObject("collectVO");
        assertEquals("pop.example.com", collect.getString("popAddr"));
        assertEquals("mail.example.com", collect.getString("smtpAddr"));
        assertEquals("465", collect.getString("smtpPort"));
        assertEquals("1", collect.getString("smtpSSL"));
    }

    @Test
    public void suggestedPortWithSslIsSavedAsSuggested() throws Exception {
        server.answer("action/login/getCollectConfLogin.do", "{\"collectUser\":\"" + MailSeeds.USER + "\"}",
                "{\"collectConf\":{\"popUser\":\"" + MailSeeds.USER + "\",\"popPass\":\"mail-secret\","
                + "\"popAddr\":\"pop.example.com\",\"popPort\":\"995\",\"popSSL\":\"1\",\"smtpUser\":\""
                + MailSeeds.USER + "\",\"smtpPass\":\"mail-secret\",\"smtpAddr\":\"smtp.example.com\","
                + "\"smtpPort\":\"587\",\"smtpSSL\":\"1\"}}");
        server.answer("action/login/setCollectLogin.do", "{}", "{\"user\":\"" + MailSeeds.USER + "\",\"sid\":\"sid-1\"}");
        openAddAccount();
        host.type("#user_account", MailSeeds.USER);
        host.type("#password", "mail-secret");
        host.tap("#nav_imagebutton_right");
        host.tap("#nav_button_right");

        JSONObject collect = new JSONObject(server.lastBody("action/login/setCollectLogin.do")).getJSONObject("collectVO");
        // Suggested port 587 with SSL 1 is saved unchanged.
        assertEquals("587", collect.getString("smtpPort"));
        assertEquals("1", collect.getString("smtpSSL"));
    }

    @Test
    public void mailHelpOpensFromAddingAnAccount() throws Exception {
        openAddAccount();
        host.tap("#help_btn");

        assertTrue(host.current() instanceof HelpPageActivity);
        WebView page = (WebView) host.find("#help_content");
        // The help screen loads h5/help/index.html from the server's address.
        assertEquals(server.url() + "h5/help/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
