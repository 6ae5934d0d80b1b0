/*
 * Reaches settings through WorkSeeds.openMePage and the 设置 row, then checks rows by their labels.
 * The update check depends on the config answer set before opening. With versionCode 183 the
 * dialog reports V1.0.1 as the latest version. With 190 it shows the server's androidText and a
 * download button.
 */
package com.pelvara.app.oa.work;

import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.lib.account.model.Account;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings, opened from the "me" page: its rows lead to notifications, account and security and
 * about; "check for update" asks the server's config; logout leaves for the login screen.
 */
public class SettingsTest extends AppTest {

    private void openSettings() {
        WorkSeeds.openMePage(server, host);
        host.tap("设置");
        assertTrue(host.current() instanceof MeSettingActivity);
    }

    @Test
    public void rowsOpenTheirScreens() {
        openSettings();
        host.tap("新消息通知");
        assertTrue(host.current() instanceof NotificationSettingActivity);
        host.back();
        host.tap("账号与安全");
        assertTrue(host.current() instanceof SecretActivity);
        host.back();
        host.tap("关于");
        assertTrue(host.current() instanceof AboutActivity);
    }

    @Test
    public void checkForUpdateSaysTheVersionIsTheLatest() throws Exception {
        server.set("config", "{\"version\": {\"versionCode\": 183}}");
        openSettings();
        host.tap("检查更新");
        // The config request names the platform in its systemName field.
        assertEquals("android", new JSONObject(server.lastBody("config")).getString("systemName"));
        assertTrue(host.shows("当前版本: V1.0.1\n已经是最新版"));
    }

    @Test
    public void newerVersionOffersTheDownload() {
        server.set("config", "{\"version\": {\"versionCode\": 190, \"androidText\": \"新的审批流程\"}}");
        openSettings();
        host.tap("检查更新");
        assertTrue(host.shows("新的审批流程"));
        assertTrue(host.shows("立即下载"));
    }

    @Test
    public void logoutLeavesForTheLoginScreen() {
        openSettings();
        // Logout sends one profile/logout request and leaves the user logged out on the login
        // screen.
        host.tap("退出登录");
        assertEquals(1, server.received("profile/logout").size());
        assertTrue(host.current() instanceof OALoginActivity);
        assertFalse(Account.getInstance().isLogin());
        // A single remaining activity means the earlier screens were finished, not just covered by
        // the login screen.
        assertEquals(1, host.activities().size());
    }
}
