/*
 * Runs the account and security screens end to end on the AppTest host. The server records
 * requests and answers from set responses and seeded match rules. Each test starts signed in on
 * the account page. One group goes through the current-password check to the password change or
 * the mobile change and inspects the JSON bodies sent. The other group opens the security centre
 * and turns the SMS switch on through the six-digit verification screen. Assertions read the
 * current activity, view text by id, toasts, the server's received requests and the settings
 * store, so each outcome is checked both on screen and in the requests sent.
 */
package com.pelvara.lib.account;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;
import com.pelvara.lib.account.activity.AuthenticationActivity;
import com.pelvara.lib.account.activity.AuthenticationRecordActivity;
import com.pelvara.lib.account.activity.ChangeLoginAccountActivity;
import com.pelvara.lib.account.activity.ChangePwdActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.PwdAuthActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account and security (qywzk://setting/account): the current password is verified before the
 * password or the login mobile changes; a changed password logs the user out; the second-factor
 * SMS verification is turned on through a verification (a cancelled one leaves it off) and its
 * history is listed.
 */
public class AccountSecurityTest extends AppTest {

    @Before
    public void signInToAccountAndSecurity() {
        // Seeded before sign-in. A password-auth request with this password matches; a different
        // one, as in aWrongCurrentPasswordStopsAtTheCheck, does not.
        server.seed("{\"match\":{\"user/passwordauth\":[{\"password\":\"123456\"}]}}");
        host.signIn();
        host.openLink("qywzk://setting/account");
        assertTrue(host.current() instanceof SecretActivity);
        // The account page shows the signed-in mobile.
        assertEquals("13800000000", text("#textview_account"));
    }

    @Test
    public void changingThePasswordLogsOutToTheLoginScreen() throws Exception {
        // Both change flows start at PwdAuthActivity. The password typed there is carried forward,
        // as the request bodies below show.
        host.tap("修改密码");
        assertTrue(host.current() instanceof PwdAuthActivity);
        host.type("#edittext_confirm_pwd", "123456");
        host.tap("下一步");
        assertTrue(host.current() instanceof ChangePwdActivity);

        host.type("#passwordnew", "newpass_1");
        host.type("#checkpasswordnew", "newpass_1");
        host.tap("确定");

        // The body sends the password verified on the previous screen as the old password.
        JSONObject change = new JSONObject(server.lastBody("profile/password"));
        assertEquals("123456", change.getString("oldPassword"));
        assertEquals("newpass_1", change.getString("newPassword"));
        // The change ends in exactly one logout request, a task holding only the login screen, and
        // a logged-out Account.
        assertEquals(1, server.received("profile/logout").size());
        assertTrue(host.current() instanceof OALoginActivity);
        assertEquals(1, host.activities().size());
        assertFalse(Account.getInstance().isLogin());
    }

    @Test
    public void aWrongCurrentPasswordStopsAtTheCheck() {
        host.tap("修改密码");
        host.type("#edittext_confirm_pwd", "000000");
        host.tap("下一步");

        assertTrue(host.current() instanceof PwdAuthActivity);
        // The screen stays on the check and shows the refusal as a toast.
        assertTrue(host.takeToasts().contains("没有匹配的记录"));
    }

    @Test
    public void newPasswordsThatDifferAreNotSent() {
        host.tap("修改密码");
        host.type("#edittext_confirm_pwd", "123456");
        host.tap("下一步");
        host.type("#passwordnew", "newpass_1");
        host.type("#checkpasswordnew", "newpass_2");
        host.tap("确定");

        // Mismatched entries are caught before any request is made, so no password body was sent.
        assertNull(server.lastBody("profile/password"));
        assertTrue(host.takeToasts().contains("两次输入的新密码不一致"));
        assertTrue(host.current() instanceof ChangePwdActivity);
    }

    @Test
    public void theLoginMobileChangesWithAnSmsCode() throws Exception {
        host.tap("更换登录手机号");
        host.type("#edittext_confirm_pwd", "123456");
        host.tap("下一步");
        assertTrue(host.current() instanceof ChangeLoginAccountActivity);

        host.type("#edittext_login_account", "13911112222");
        host.tap("获取验证码");
        // The code is requested for the new mobile, not for the signed-in one.
        assertEquals("13911112222", new JSONObject(server.lastBody("user/verifycode")).getString("mobile"));
        assertEquals("验证码已发送到新手机号", text("#wrong_notice"));

        host.type("#edittext_validation", "8642");
        host.tap("确定");
        // The update carries the new mobile, the typed code and the password verified at the first
        // step.
        JSONObject update = new JSONObject(server.lastBody("user/updatemobile"));
        assertEquals("13911112222", update.getString("mobile"));
        assertEquals("8642", update.getString("code"));
        assertEquals("123456", update.getString("password"));
        assertTrue(host.takeToasts().contains("手机号更换成功"));
    }

    @Test
    public void smsVerificationIsTurnedOnAfterASecondFactorCheck() throws Exception {
        // The switch starts off; this set response is what the security centre reads when it
        // opens.
        server.set("security/secondly/verification", "{\"verificationOpen\":0}");
        // This code, source and mobile give verificationResult 1, so the digits typed below must
        // be this code.
        server.seed("{\"match\":{\"security/secondly/verification/sms/verify\":[{\"code\":\"123456\",\"source\":3,"
                + "\"mobile\":\"13800000000\",\"verificationResult\":1}]}}");
        host.tap("安全验证");
        assertTrue(host.current() instanceof SecurityCenterActivity);
        assertFalse(((SwitchCompat) host.find("#btn_text_msg_btn")).isChecked());

        // Re-set before the tap, so the state read after a successful verification is on.
        server.set("security/secondly/verification", "{\"verificationOpen\":1}");
        host.tap("#btn_text_msg_btn");
        assertTrue(host.current() instanceof AuthenticationActivity);
        // The SMS is requested for the account's mobile, passed as a query parameter.
        assertEquals("13800000000", server.received("security/secondly/verification/sms").get(0).query.get("mobile"));
        // Six digit-key taps enter the code, and after the sixth the flow is back in the security
        // centre with no further tap.
        for (String digit : new String[]{"1", "2", "3", "4", "5", "6"}) {
            host.tap(digit);
        }

        assertTrue(host.current() instanceof SecurityCenterActivity);
        // The last verification request carries operation 1, the switch is checked and the store
        // flag is set.
        List<StandInServer.Request> asked = server.received("security/secondly/verification");
        assertEquals("1", asked.get(asked.size() - 1).query.get("operation"));
        assertTrue(((SwitchCompat) host.find("#btn_text_msg_btn")).isChecked());
        assertTrue(SettingsStore.getInstance().isSecuritySmsVerified());
        // The server's record entry holds result 11 for this success.
        assertTrue(server.get("security/secondly/verification/record").contains("\"verificationResult\":11"));
    }

    @Test
    public void aRejectedCodeIsShownAndACancelIsRecorded() {
        server.set("security/secondly/verification", "{\"verificationOpen\":0}");
        // Here the seeded result is 2, so the typed code is rejected and the error hint is shown.
        server.seed("{\"match\":{\"security/secondly/verification/sms/verify\":[{\"code\":\"654321\",\"source\":3,"
                + "\"mobile\":\"13800000000\",\"verificationResult\":2}]}}");
        host.tap("安全验证");
        host.tap("#btn_text_msg_btn");
        for (String digit : new String[]{"6", "5", "4", "3", "2", "1"}) {
            host.tap(digit);
        }

        assertTrue(host.current() instanceof AuthenticationActivity);
        assertEquals("验证失败", text("#account_error_hint"));

        // Back followed by the confirming tap cancels the verification and returns to the security
        // centre.
        host.back();
        host.tap("确定");
        assertTrue(host.current() instanceof SecurityCenterActivity);
        assertFalse(SettingsStore.getInstance().isSecuritySmsVerified());
        String records = server.get("security/secondly/verification/record");
        assertTrue(records.contains("\"verificationResult\":2"));
        // The records hold both the rejection (2) and the cancel (3).
        assertTrue(records.contains("\"verificationResult\":3"));
    }

    @Test
    public void aCancelledVerificationLeavesTheSwitchOffAndALaterOneTurnsItOn() {
        server.set("security/secondly/verification", "{\"verificationOpen\":0}");
        server.seed("{\"match\":{\"security/secondly/verification/sms/verify\":[{\"code\":\"123456\",\"source\":3,"
                + "\"mobile\":\"13800000000\",\"verificationResult\":1}]}}");
        host.tap("安全验证");
        host.tap("#btn_text_msg_btn");
        assertTrue(host.current() instanceof AuthenticationActivity);

        // Cancelling first leaves the switch off. Opening the centre again and verifying later
        // still turns it on.
        host.back();
        host.tap("确定");
        assertTrue(host.current() instanceof SecurityCenterActivity);
        assertFalse(((SwitchCompat) host.find("#btn_text_msg_btn")).isChecked());

        host.back();
        host.tap("安全验证");
        // Set after opening but before the tap, as in the earlier test.
        server.set("security/secondly/verification", "{\"verificationOpen\":1}");
        host.tap("#btn_text_msg_btn");
        for (String digit : new String[]{"1", "2", "3", "4", "5", "6"}) {
            host.tap(digit);
        }
        assertTrue(host.current() instanceof SecurityCenterActivity);
        assertTrue(((SwitchCompat) host.find("#btn_text_msg_btn")).isChecked());
    }

    @Test
    public void theVerificationHistoryListsItsDevices() {
        // Two history entries with different sources and results; both device names must appear.
        server.set("security/secondly/verification", "{\"verificationOpen\":1}");
        server.set("security/secondly/verification/history",
                "{\"data\":[{\"deviceName\":\"Pixel 3\",\"source\":3,\"verificationResult\":1},"
                        + "{\"deviceName\":\"Mate 20\",\"source\":1,\"verificationResult\":2}]}");
        host.tap("安全验证");
        host.tap("验证记录");

        assertTrue(host.current() instanceof AuthenticationRecordActivity);
        // The history is requested with source 3 in the query.
        assertEquals("3", server.received("security/secondly/verification/history").get(0).query.get("source"));
        assertTrue(host.shows("Pixel 3"));
        assertTrue(host.shows("Mate 20"));
        assertTrue(host.shows("安全中心"));
    }

    private String text(String target) {
        // The cast fails if the target is not a TextView.
        return ((TextView) host.find(target)).getText().toString();
    }
}
