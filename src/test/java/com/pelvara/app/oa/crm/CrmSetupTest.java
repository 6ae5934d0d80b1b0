/*
 * Opens settings from the CRM tab's menu and checks two things through the screen and the server's
 * log. The card mode choice survives leaving and reopening the screen, and a full re-sync adds
 * exactly one dictionary request with version 0.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmSetupActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * CRM settings from the CRM home's menu: the chosen card-recognition mode is kept and shown; a
 * full re-sync fetches the dictionaries from the start.
 */
public class CrmSetupTest extends AppTest {

    private void openSetup() {
        CustomerSeeds.openCrmTab(host, server);
        host.tap("设置");
    }

    @Test
    public void chosenCardModeIsKept() {
        openSetup();
        assertTrue(host.current() instanceof CrmSetupActivity);
        // 总是询问 is the mode shown before any choice is made.
        assertTrue(host.shows("总是询问"));

        host.tap("拍名片方式");
        host.tap("网络识别");

        assertTrue(host.current() instanceof CrmSetupActivity);
        assertTrue(host.shows("网络识别"));
        // Going back and reopening rebuilds the screen, so the mode shown must be read from where
        // the choice was stored.
        host.back();
        host.tap("设置");
        assertTrue(host.shows("网络识别"));
    }

    @Test
    public void fullResyncFetchesTheDictionariesAgain() {
        openSetup();
        // Counted first, so the check below looks only at the request the re-sync adds, not at
        // earlier dictionary fetches.
        int before = server.received("customer/dict").size();

        host.tap("同步完整数据");
        host.tap("确定");
        // runFor advances 2000 ms so the sync can finish before its toast and request are checked.
        host.runFor(2000);

        assertTrue(host.takeToasts().contains("手动同步数据成功"));
        assertEquals(before + 1, server.received("customer/dict").size());
        // get(before) is the request just added. Its version of "0" is what makes it fetch from
        // the start.
        assertEquals("0", server.received("customer/dict").get(before).query.get("version"));
    }
}
