/*
 * Drives the app's login flow end to end through `host` against the test server, then checks what
 * the server recorded, which screen is current, the toasts and the `Account` singleton. Tests that
 * need a particular answer call `server.seed` or `server.set` before `openLogin`, because the
 * login request is only sent when the button is tapped. The answers are either match rules keyed
 * by request fields or fixed bodies per path. Tests that start signed in call `host.signIn` and
 * then `host.launch`, and reach the login or company screen through `Account` calls instead of the
 * welcome screen.
 */
package com.pelvara.lib.account;

import android.widget.TextView;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.ChoiceCompanyActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.SuccessfulApplicationInfoActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging in from the welcome screen: the credentials reach the server, the company is entered
 * (auth/runas) and the main screen opens; the branches by company status, the data-centre lookup
 * and the errors the user sees.
 */
public class LoginTest extends AppTest {

    /**
     * Stops the test early if tapping the welcome screen's login label did not land on
     * `OALoginActivity`, so the later `type` calls cannot hit another screen.
     */
    private void openLogin() {
        host.launch();
        host.tap("登录");
        assertTrue(host.current() instanceof OALoginActivity);
    }

    /**
     * Fills the fields by view id and taps the button, but neither waits nor asserts; each caller
     * checks the outcome itself.
     */
    private void logIn(String username, String password) {
        host.type("#username", username);
        host.type("#password", password);
        host.tap("#login_button");
    }

    @Test
    public void loginWithPasswordEntersTheCompany() throws Exception {
        openLogin();
        logIn("13800000000", "123456");

        // `lastBody` gives the last recorded body for the path, and it is parsed as JSON to show
        // that both fields went out exactly as typed.
        JSONObject login = new JSONObject(server.lastBody("auth/login"));
        assertEquals("13800000000", login.getString("username"));
        assertEquals("123456", login.getString("password"));
        // With the server's default answers, a successful login stops at company choice rather
        // than opening the main screen.
        assertTrue(host.current() instanceof ChoiceCompanyActivity);

        host.tap("示例科技有限公司");
        // Lets the host run for 1500 ms after the tap so that the asserts below see the result of
        // entering the company.
        host.runFor(1500);

        // Two ids take part: the runas request sends the chosen profile's id (2001), while
        // `Account` keeps the id of that profile's organization (3001), as the seed in the next
        // test lays out.
        assertEquals("2001", new JSONObject(server.lastBody("auth/runas")).getString("id"));
        assertTrue(host.current() instanceof OAActivity);
        assertTrue(Account.getInstance().isLogin());
        assertEquals("3001", Account.getInstance().getOrganizationId());
    }

    @Test
    public void aCompanyEnteredWithoutSettingsStillOpens() {
        // The same organization fragment goes both into the runas profile and into its
        // `allProfiles` entry. Unlike the login seeds further down, this answer has no `settings`
        // object.
        String company = "\"organization\":{\"id\":\"3001\",\"fullname\":\"示例科技有限公司\"}";
        server.seed("{\"match\":{\"auth/runas\":[{\"id\":\"2001\",\"profile\":{\"id\":\"1001\",\"access_token\":\"t1\","
                + company + ",\"allProfiles\":[{\"id\":\"2001\",\"status\":1," + company + "}]}}]}}");
        openLogin();
        logIn("13800000000", "123456");
        host.tap("示例科技有限公司");
        // Polls for up to 5000 ms instead of running for a fixed time; the assert fails if the
        // main screen never appears.
        assertTrue(host.runUntil(() -> host.current() instanceof OAActivity, 5000));
        assertEquals("3001", Account.getInstance().getOrganizationId());
    }

    @Test
    public void emptyFieldsOrAWrongPasswordKeepTheLoginScreen() {
        openLogin();
        logIn("13800000000", "");
        // An empty password sends no request at all; only the toast appears.
        assertTrue(server.received("auth/login").isEmpty());
        assertTrue(host.takeToasts().contains("请输入账号和密码"));

        logIn("13800000000", "654321");
        // The count is exactly one because the earlier empty attempt added no request.
        assertEquals(1, server.received("auth/login").size());
        assertTrue(host.takeToasts().contains("没有匹配的记录"));
        assertTrue(host.current() instanceof OALoginActivity);
        assertFalse(Account.getInstance().isLogin());
    }

    @Test
    public void regionZeroAsksTheDataCentreForTheLoginHost() throws Exception {
        // Region "0" is the case where the login host is first asked of `security/idc/<mobile>`.
        // `pointAppAtServer` is called after the env is set.
        ServerEnv.setEnv(false, "0");
        host.pointAppAtServer();
        // The lookup answer gives its host through the `{{origin}}` template, and the assert on
        // `auth/login` below shows that the login then reached this same server.
        server.set("security/idc/13800000000", "{\"host\":\"{{origin}}\"}");
        openLogin();
        logIn("13800000000", "123456");

        // Exactly one lookup is made, with the typed mobile in its path.
        assertEquals(1, server.received("security/idc/13800000000").size());
        assertEquals("13800000000", new JSONObject(server.lastBody("auth/login")).getString("username"));
        assertTrue(host.current() instanceof ChoiceCompanyActivity);
    }

    @Test
    public void aPendingApplicationShowsItsScreenAndRemindsTheAdmin() {
        // The match rule answers only this username and password pair. Its single profile has
        // status 0, and its `settings` carry `sslHttpApi`.
        server.seed("{\"match\":{\"auth/login\":[{\"username\":\"13900000000\",\"password\":\"123456\","
                + "\"profile\":{\"id\":\"1002\",\"loginAccount\":\"13900000000\",\"access_token\":\"t2\","
                + "\"allProfiles\":[{\"id\":\"2002\",\"fullname\":\"李雷\",\"jobtitle\":\"销售\",\"status\":0,"
                + "\"organization\":{\"id\":\"3001\",\"fullname\":\"示例科技有限公司\"}}]},"
                + "\"settings\":{\"sslHttpApi\":\"{{http}}\"}}]}}");
        openLogin();
        logIn("13900000000", "123456");

        // Status 0 opens the application-info screen instead of company choice, and its labels are
        // filled from the matched profile and its organization.
        assertTrue(host.current() instanceof SuccessfulApplicationInfoActivity);
        assertEquals("示例科技有限公司", text("#tv_corporation_name"));
        assertEquals("李雷", text("#tv_user_name"));
        assertEquals("13900000000", text("#tv_login_account"));

        host.tap("#btn_remind_admin");
        // The reminder goes out as query parameters: `tenantId` takes the organization id (3001),
        // not the profile id, and `user` takes the profile's fullname.
        List<StandInServer.Request> reminders = server.received("openaccount/noticeadmin");
        assertEquals(1, reminders.size());
        assertEquals("3001", reminders.get(0).query.get("tenantId"));
        assertEquals("李雷", reminders.get(0).query.get("user"));
        assertTrue(host.takeToasts().contains("已提醒管理员审核"));
    }

    @Test
    public void aFrozenCompanyIsNotEntered() {
        // The only profile here has status 2, so the login ends on the same screen with a toast,
        // and no runas request is ever sent.
        server.seed("{\"match\":{\"auth/login\":[{\"username\":\"13700000000\",\"password\":\"123456\","
                + "\"profile\":{\"id\":\"1003\",\"loginAccount\":\"13700000000\",\"access_token\":\"t3\","
                + "\"allProfiles\":[{\"id\":\"2003\",\"fullname\":\"韩梅梅\",\"status\":2,"
                + "\"organization\":{\"id\":\"3001\",\"fullname\":\"示例科技有限公司\"}}]},"
                + "\"settings\":{\"sslHttpApi\":\"{{http}}\"}}]}}");
        openLogin();
        logIn("13700000000", "123456");

        assertTrue(host.current() instanceof OALoginActivity);
        assertTrue(host.takeToasts().contains("该账号已被禁用"));
        assertTrue(server.received("auth/runas").isEmpty());
    }

    @Test
    public void aBrokenSavedSplashAdStillEntersTheCompany() throws Exception {
        // The splash data is saved while signed in and before the logout, so the next login runs
        // with an ad whose items list holds a null.
        host.signIn();
        host.launch();
        // an ad saved at an earlier login, one of its items empty
        SettingsStore.getInstance().setSplashData("{\"items\":[null]}");
        // `doLogout` takes the current activity, and `settle` lets the resulting navigation finish
        // before the screen is checked.
        Account.doLogout(host.current());
        host.settle();
        assertTrue(host.current() instanceof OALoginActivity);

        // The logout already left the login screen open, so `openLogin` is not needed.
        logIn("13800000000", "123456");
        host.tap("示例科技有限公司");
        host.runFor(1500);

        assertTrue(host.current() instanceof OAActivity);
        assertTrue(Account.getInstance().isLogin());
    }

    @Test
    public void switchingTheCompanyEntersItAnew() throws Exception {
        host.signIn();
        host.launch();
        assertTrue(host.current() instanceof OAActivity);
        // Switching company from the main screen goes straight to company choice without a new
        // password login, and choosing again sends runas with profile id 2001.
        Account.doExchangeCompany(host.current());
        host.settle();
        assertTrue(host.current() instanceof ChoiceCompanyActivity);

        host.tap("示例科技有限公司");
        host.runFor(1500);

        assertEquals("2001", new JSONObject(server.lastBody("auth/runas")).getString("id"));
        assertTrue(host.current() instanceof OAActivity);
        assertEquals("3001", Account.getInstance().getOrganizationId());
    }

    /**
     * Casts the found view to `TextView`, so a target that is some other kind of view throws
     * `ClassCastException`.
     */
    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }
}
