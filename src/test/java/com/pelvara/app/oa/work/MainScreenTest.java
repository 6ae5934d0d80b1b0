/*
 * Drives the main screen through all five tabs in one pass, checking that each tab brings up its
 * own page and hides the chat list. The name on the "me" tab matches the address-book entry that
 * WorkSeeds seeds.
 */
package com.pelvara.app.oa.work;

import android.widget.TextView;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen, as the login opens it (qywzk://main): five tabs, each showing its own page.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void tabsShowTheirPages() {
        // Seeded before the link is opened, because the main screen syncs the address book when it
        // starts.
        WorkSeeds.addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        assertTrue(host.current() instanceof OAActivity);
        assertTrue(host.shows("#chat_list"));

        host.tap("#tab_opportunity");
        assertTrue(host.shows("我的商机"));
        assertFalse(host.shows("#chat_list"));

        host.tap("#tab_crm");
        assertTrue(host.shows("#btn_customer_my"));

        host.tap("#tab_dashboard");
        assertTrue(host.shows("#workbench_grid"));
        assertTrue(host.shows("审批"));

        host.tap("#tab_me_info");
        assertEquals("王芳", ((TextView) host.find("#me_name")).getText().toString());
        assertEquals("示例科技有限公司", ((TextView) host.find("#me_company")).getText().toString());
        // Selection follows the last tap: the "me" tab is selected and the workbench tab tapped
        // before it no longer is.
        assertTrue(host.find("#tab_me_info").isSelected());
        assertFalse(host.find("#tab_dashboard").isSelected());

        // The chat-list frame serves as the first tab, so tapping it brings the chat list back
        // without leaving OAActivity.
        host.tap("#chatlist_num_frame");
        assertTrue(host.shows("#chat_list"));
        assertTrue(host.current() instanceof OAActivity);
    }
}
