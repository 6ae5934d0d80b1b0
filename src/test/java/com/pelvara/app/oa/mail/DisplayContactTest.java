/*
 * Opens a mail sent to twelve recipients from the inbox and unfolds its header, where the tenth
 * recipient shows but the twelfth does not. The view-all link then opens the recipients screen,
 * which lists every name and address, and going back returns to the mail.
 */
package com.pelvara.app.oa.mail;

import android.widget.TextView;

import com.pelvara.app.oa.mail.activity.DisplayContactActivity;
import com.pelvara.app.oa.mail.activity.ViewEmailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A mail to more than ten people shows ten in its header; "view all" lists every recipient. */
public class DisplayContactTest extends AppTest {

    @Test
    public void allRecipientsOfAMailAreListed() throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder addrs = new StringBuilder();
        // Builds twelve JSON names, 同事1号 to 同事12号, and matching addresses user1 to user12; the
        // comma is placed before every item except the first.
        for (int i = 1; i <= 12; i++) {
            names.append(i > 1 ? "," : "").append("\"同事").append(i).append("号\"");
            addrs.append(i > 1 ? "," : "").append("\"user").append(i).append("@example.com\"");
        }
        server.answer("action/mail/mailInfo.do", "{\"emailIdentity\":\"e2\"}", "{\"results\":{\"emailIdentity\":\"e2\","
                + "\"folderId\":1,\"subject\":\"会议安排\",\"mailContent\":\"<p>周五开会</p>\",\"fromName\":\"韩梅梅\","
                + "\"from\":\"hanmeimei@example.com\",\"toName\":[" + names + "],\"to\":[" + addrs + "],"
                + "\"sendDateLong\":1699990000000,\"attachCount\":0}}");
        MailSeeds.openInbox(server, host);
        host.tap("会议安排");
        assertTrue(host.current() instanceof ViewEmailActivity);
        host.tap("#tv_mail_unfold_header");
        assertTrue(host.shows("同事10号"));
        // The unfolded header stops at ten recipients, so the twelfth is not shown.
        assertFalse(host.shows("同事12号"));

        host.tap("#view_all_to");
        assertTrue(host.current() instanceof DisplayContactActivity);
        assertEquals("收件人", ((TextView) host.find("#nav_title_textview")).getText().toString());
        assertTrue(host.shows("同事11号"));
        // On the full list, the eleventh name and the twelfth address both show.
        assertTrue(host.shows("user12@example.com"));
        host.back();
        assertTrue(host.current() instanceof ViewEmailActivity);
    }
}
