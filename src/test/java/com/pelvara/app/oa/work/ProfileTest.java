/*
 * Opens the profile from the "me" page's header and edits fields through dialog rows. The edit
 * helper taps a row, types into the dialog and confirms. Assertions read the JSON of the last
 * profile request and the row's TextView. The refusal test seeds a rule on the phone field before
 * opening. The e-mail test shows that an invalid value sends no request at all.
 */
package com.pelvara.app.oa.work;

import android.widget.TextView;

import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My profile: shown from the server's profile and the address book; an edited field reaches the
 * server and shows; a saved birthday keeps the signed-in user and company (the server answers the
 * whole profile); a refused edit keeps the old value; an e-mail that is not an address is not
 * sent.
 */
public class ProfileTest extends AppTest {

    private void openProfile() {
        WorkSeeds.openMePage(server, host);
        host.tap("#me_header");
        assertTrue(host.current() instanceof MeDetailAcitvity);
    }

    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    /**
     * Every edit takes the same dialog path: the input is found by the framework id android:input
     * and confirmed with the 确定 button.
     */
    private void edit(String row, String value) {
        host.tap(row);
        host.type("#android:input", value);
        host.tap("确定");
    }

    @Test
    public void editedQqReachesTheServerAndShows() throws Exception {
        openProfile();
        // Name, mobile, e-mail and job title match the address-book entry seeded in WorkSeeds.
        assertEquals("王芳", text("#name"));
        assertEquals("13800000000", text("#mobile_num_tv"));
        assertEquals("wangfang@example.com", text("#email_detail_tv"));
        assertEquals("经理", text("#position_detail_tv"));
        assertEquals("示例科技有限公司", text("#company"));

        // Spaces around the typed value are trimmed: " 123456789 " is sent and shown as
        // "123456789".
        edit("#btn_qq", " 123456789 ");
        assertEquals("123456789", new JSONObject(server.lastBody("profile")).getString("qq"));
        assertEquals("123456789", text("#qq"));
        assertTrue(host.takeToasts().contains("修改成功"));
    }

    @Test
    public void savedBirthdayKeepsTheSignedInUser() {
        openProfile();
        // The date dialog is confirmed with whatever date it opens on, so only the presence of
        // birthday in the body is checked.
        host.tap("#btn_birthday");
        host.tap("确定");
        assertTrue(host.takeToasts().contains("修改成功"));
        assertTrue(server.lastBody("profile").contains("birthday"));

        // Back on the "me" page, the name and company must still show after the server's answer to
        // the save.
        host.back();
        assertEquals("王芳", text("#me_name"));
        assertEquals("示例科技有限公司", text("#me_company"));
    }

    @Test
    public void refusedEditKeepsTheOldValue() {
        server.seed("{\"match\": {\"profile\": [{\"phone\": \"never\"}]}}");
        openProfile();
        edit("#btn_phone", "021-5555");
        assertEquals(1, server.received("profile").size());
        // The telephone row stays empty, its value before the refused edit.
        assertEquals("", text("#tel_num_tv"));
        assertTrue(host.takeToasts().contains("没有匹配的记录"));
    }

    @Test
    public void emailIsCheckedBeforeItIsSent() throws Exception {
        openProfile();
        edit("#btn_email", "wangfang");
        // "wangfang" is not an address, so a warning shows and no profile request is made; 我知道了
        // dismisses the warning before a valid address is tried.
        assertTrue(host.shows("请输入有效的邮箱地址"));
        assertTrue(server.received("profile").isEmpty());
        host.tap("我知道了");

        edit("#btn_email", "fang.wang@example.com");
        assertEquals("fang.wang@example.com", new JSONObject(server.lastBody("profile")).getString("email"));
        assertEquals("fang.wang@example.com", text("#email_detail_tv"));
    }
}
