package com.pelvara.app.oa.mail;

import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mailbox: the mail login, the inbox's mails, another folder from the folder panel, another account. */
public class EmailListTest extends AppTest {

    @Test
    public void inboxThenAnotherFolderFromTheFolderPanel() throws Exception {
        MailSeeds.mailbox(server);
        MailSeeds.inbox(server);
        MailSeeds.sent(server);
        host.signIn();
        host.openLink("qywzk://mail");

        assertTrue(host.current() instanceof EmailListActivity);
        assertTrue(host.shows("季度报告"));
        assertTrue(host.shows("会议安排"));
        StandInServer.Request login = server.received("action/login/wbgLogin.do").get(0);
        assertEquals("token-1001", login.query.get("token"));

        host.tap("#nav_imagebutton_right");
        host.tap("已发送");
        assertEquals(2, new JSONObject(server.lastBody("action/index/indexs.do")).getInt("folderId"));
        assertTrue(host.shows("预算草案"));
        assertFalse(host.shows("季度报告"));
    }
}
