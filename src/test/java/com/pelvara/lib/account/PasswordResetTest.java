/*
 * Walks the forgot-password screens that are reached from the login screen, driven through `host`,
 * and checks recorded requests, the current screen, notices and toasts. `CODES` seeds the check of
 * the SMS code, so only one mobile and code pair gets a token. Some tests open a later step
 * directly with `host.start` instead of walking the earlier steps. `passwordRules` calls
 * `AccountUtil` directly, with no screen involved.
 */
package com.pelvara.lib.account;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.ResetPasswordActivity;
import com.pelvara.lib.account.activity.ResetPasswordFinalStausActivity;
import com.pelvara.lib.account.activity.ResetPasswordPicAuthActivity;
import com.pelvara.lib.account.activity.ResetPasswordStepTwoActivity;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password, from the login screen: an SMS code for the mobile, the code checked by the
 * server (its token then carries the new password), the result; the picture captcha the server
 * asks for; and the rules a new password must follow.
 */
public class PasswordResetTest extends AppTest {

    /**
     * Match rule for `verifycode/verify`: only mobile 13800000000 with code 2468 is answered, with
     * token "reset-token". Any other code finds no match.
     */
    private static final String CODES = "{\"match\":{\"verifycode/verify\":[{\"mobile\":\"13800000000\","
            + "\"code\":\"2468\",\"token\":\"reset-token\"}]}}";

    private void openResetFromLogin() {
        host.launch();
        host.tap("登录");
        host.tap("忘记密码");
        assertTrue(host.current() instanceof ResetPasswordActivity);
    }

    @Test
    public void aNewPasswordIsSetWithTheSmsCode() throws Exception {
        server.seed(CODES);
        openResetFromLogin();

        host.type("#mobile_num_ed", "13800000000");
        // Sends one code request with the mobile in the path, and the notice under the field then
        // names that mobile.
        host.tap("获取验证码");
        assertEquals(1, server.received("verifycode/code/13800000000").size());
        assertTrue(text("#msg_notify").contains("13800000000"));

        host.type("#validation_ed", "2468");
        host.tap("#nextBtn");
        assertTrue(host.current() instanceof ResetPasswordStepTwoActivity);

        host.type("#password_ed", "newpass_1");
        host.type("#verify_ed", "newpass_1");
        host.tap("确定");

        // The new password goes in the `newPassword` field of the `verifycode/password` body.
        assertEquals("newpass_1", new JSONObject(server.lastBody("verifycode/password")).getString("newPassword"));
        // the server's token for the checked code authorises the new password
        assertEquals("Bearer reset-token", PelvaraRestClient.getGlobalHeaders().get("Authorization"));
        assertTrue(host.current() instanceof ResetPasswordFinalStausActivity);

        // The login button on the result screen goes back to `OALoginActivity`.
        host.tap("#LoginBtn");
        assertTrue(host.current() instanceof OALoginActivity);
    }

    @Test
    public void aWrongCodeIsShownAndGoesNoFurther() {
        server.seed(CODES);
        openResetFromLogin();

        host.type("#mobile_num_ed", "13800000000");
        // Code 1111 is not in `CODES`, so the check fails. The server's message is shown in
        // `#msg_notify` rather than as a toast, and the screen does not change.
        host.type("#validation_ed", "1111");
        host.tap("#nextBtn");

        assertTrue(host.current() instanceof ResetPasswordActivity);
        View notice = host.find("#msg_notify");
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("没有匹配的记录", ((TextView) notice).getText().toString());
    }

    @Test
    public void differentPasswordsAreNotSent() {
        openResetFromLogin();
        // Opens step two with a bare intent and no token. The mismatch is caught before any
        // request: there is a toast, `#pwd_check` is shown, and `lastBody` stays null.
        host.start(new android.content.Intent(host.current(), ResetPasswordStepTwoActivity.class));

        host.type("#password_ed", "newpass_1");
        host.type("#verify_ed", "newpass_2");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("两次输入的密码不一致"));
        assertEquals(View.VISIBLE, host.find("#pwd_check").getVisibility());
        assertNull(server.lastBody("verifycode/password"));
    }

    @Test
    public void thePictureCaptchaIsShownAndSentWithTheMobile() throws Exception {
        // The image code is answered as a data URL carrying the base64 PNG from `png()`. The
        // `BitmapDrawable` check below shows the picture was decoded into the view.
        server.set("verifycode/imgcode/13800000000", "{\"base\":\"data:image/png;base64," + png() + "\"}");
        openResetFromLogin();
        // The intent carries the mobile, which the check request later sends beside the typed
        // code.
        host.start(ResetPasswordPicAuthActivity.getIntent(host.current(), "13800000000"));

        ImageView picture = (ImageView) host.find("#pic_imgview");
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        host.type("#pic_edittext", "x7k2");
        host.tap("下一步");

        // Both values go as query parameters of the first `verifyimgcode` request. Afterwards the
        // flow returns to the SMS screen with a toast.
        StandInServer.Request check = server.received("verifycode/verifyimgcode").get(0);
        assertEquals("13800000000", check.query.get("mobile"));
        assertEquals("x7k2", check.query.get("icode"));
        assertTrue(host.current() instanceof ResetPasswordActivity);
        assertTrue(host.takeToasts().contains("请重新获取短信验证"));
    }

    @Test
    public void passwordRules() {
        // Zero means the password passed. The 21-character input gets `hint_gule_3`, and "abc-def"
        // gets `hint_gule_4` while "Abc_123" passes, so an underscore is accepted where a hyphen
        // is not.
        assertEquals(R.string.hint_gule_2, AccountUtil.checkPasswordStrength("ab c"));
        assertEquals(R.string.hint_gule_3, AccountUtil.checkPasswordStrength("abcdefghij0123456789x"));
        assertEquals(R.string.hint_gule_1, AccountUtil.checkPasswordStrength("abc def"));
        assertEquals(R.string.hint_gule_4, AccountUtil.checkPasswordStrength("abc-def"));
        assertEquals(0, AccountUtil.checkPasswordStrength("Abc_123"));
    }

    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    /**
     * Builds an 8x4 bitmap and compresses it as PNG, where the quality value has no effect. It is
     * encoded with `NO_WRAP` so that the base64 text has no line breaks inside the JSON string.
     */
    private static String png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        assertNotNull(out.toByteArray());
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
