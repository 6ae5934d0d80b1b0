/*
 * Puts a free-user tip with a tipType, title and content into the server's config, then signs in
 * and opens the main screen. customer_30 gives the member view, with both texts and a remind
 * button. admin_30 gives the admin buy button without the two-button layout. admin_15_un gives a
 * tip that back leaves open and logout closes.
 */
package com.pelvara.app.oa.work;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.OALoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The free-user tip the server's config carries, shown over the main screen: a member reminds
 * the admin; an admin applies to buy; the tip cannot be dismissed by back, only left by logout.
 */
public class FreeUserTipTest extends AppTest {

    /**
     * Sets the config before signing in so the main screen opened next finds the tip.
     */
    private void openMainWithTip(String type) {
        server.set("config", "{\"free\": {\"tipType\": \"" + type + "\", \"title\": \"试用已结束\","
                + " \"content\": \"请联系管理员开通正式版\"}}");
        host.signIn();
        host.openLink("qywzk://main");
    }

    @Test
    public void memberRemindsTheAdmin() {
        openMainWithTip("customer_30");
        assertEquals("试用已结束", ((TextView) host.find("#constum_note_1")).getText().toString());
        assertEquals("请联系管理员开通正式版", ((TextView) host.find("#constum_note_2")).getText().toString());
        // Reminding sends one freeregister/notice request; the button then reads 已提醒 and is
        // disabled.
        host.tap("提醒管理员");
        assertEquals(1, server.received("freeregister/notice").size());
        assertTrue(host.takeToasts().contains("已提醒超级管理员"));
        assertEquals("已提醒", ((TextView) host.find("#constum_remind_btn")).getText().toString());
        assertFalse(host.find("#constum_remind_btn").isEnabled());
    }

    @Test
    public void adminAppliesToBuy() {
        openMainWithTip("admin_30");
        assertTrue(host.shows("#super_to_buy_btn"));
        // An admin tip shows only the single buy button, not the two-button layout.
        assertFalse(host.shows("#two_btn_layout"));
        host.tap("#super_to_buy_btn");
        assertEquals(1, server.received("freeregister/apply").size());
        assertEquals("已申请", ((TextView) host.find("#super_to_buy_btn")).getText().toString());
        assertTrue(host.shows("#bottom_tip_text"));
    }

    @Test
    public void tipStaysUntilLogout() {
        openMainWithTip("admin_15_un");
        // Holds the latest dialog so its showing state can be read after back and after logout.
        Dialog tip = ShadowDialog.getLatestDialog();
        host.back();
        assertTrue(tip.isShowing());
        host.tap("退出登录");
        assertFalse(tip.isShowing());
        assertTrue(host.current() instanceof OALoginActivity);
    }
}
