/*
 * Walks from the mail link to the recipient search screen and checks what a search finds, what a
 * choice carries back to the compose screen and what is sent, then checks the mail contact cache
 * when the personal contacts request fails. Each test seeds the mail service answers and the
 * address book sync before signing in. It then follows the same tap path through
 * MailContactActivity into MailContactSearchActivity. ContactManager's address book is released
 * after every test.
 */
package com.pelvara.app.oa.mail;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.mail.activity.EditEmailActivity;
import com.pelvara.app.oa.mail.activity.MailContactActivity;
import com.pelvara.app.oa.mail.activity.MailContactSearchActivity;
import com.pelvara.app.oa.mail.util.MailContactCache;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Finding a recipient by search in the mail contacts: a colleague found by name is chosen and the
 * mail goes to that address; colleagues without a mail address are not offered; an empty keyword
 * asks for one.
 */
public class MailContactSearchTest extends AppTest {

    @After
    public void dropAddressBook() {
        // This runs after each test, even a failing one, because the contacts seeded by
        // colleagues() are held through ContactManager.getInstance(), which is shared state.
        ContactManager.release();
    }

    /** The colleagues as the address book sync answers them: 李雷 and 李明 with an address, 韩梅梅 without. */
    private void colleagues() {
        // The sync returns four entries, including the signed-in user 王芳. Only 韩梅梅 has no email
        // field, and the no-address test relies on that.
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"email\":\"" + MailSeeds.USER + "\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\",\"email\":\"lilei@example.com\"},"
                + "{\"id\":1004,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李明\",\"mobile\":\"13800000004\",\"email\":\"liming@example.com\"},"
                + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\",\"mobile\":\"13800000003\"}]}");
        ContactManager.getInstance().syncAddressBook();
        // This polls hasContacts() for up to 10000 ms so the search screen opens with colleagues
        // loaded. The boolean result of runUntil is not asserted here.
        host.runUntil(() -> ContactManager.getInstance().hasContacts(), 10000);
    }

    /**
     * The order matters: mail answers are set before signIn, and colleagues are synced before the
     * link opens. Each screen on the way, the contact list and then the search, is asserted before
     * the next tap.
     */
    private void openSearchFromCompose() {
        MailSeeds.mailbox(server);
        MailSeeds.inbox(server);
        host.signIn();
        colleagues();
        host.openLink("qywzk://mail");
        host.tap("#mail_edit_layout");
        host.tap("#ll_mail_to");
        host.tap("#iv_add_to");
        assertTrue(host.current() instanceof MailContactActivity);
        host.tap("#nav_imagebutton_right");
        assertTrue(host.current() instanceof MailContactSearchActivity);
    }

    @Test
    public void colleagueFoundBySearchReceivesTheMail() throws Exception {
        // The send endpoint is registered before the flow starts, so the send at the end gets a
        // success answer.
        MailSeeds.operationsSucceed(server, "action/mail/sendMail.do");
        openSearchFromCompose();
        host.type("#mSearchEditView", "李雷");
        // The hit is polled for up to 5000 ms rather than checked once, because results can show
        // after the typed keyword.
        assertTrue(host.runUntil(() -> host.shows("lilei@example.com"), 5000));
        host.tap("lilei@example.com");
        assertTrue(host.shows("已选择1人"));
        host.tap("#goback_layout");
        assertTrue(host.current() instanceof MailContactActivity);
        // The selected count carries back from the search screen to the contact list, so a choice
        // made in search survives going back.
        assertTrue(host.shows("已选择1人"));
        host.tap("#mSelectOk");
        assertTrue(host.current() instanceof EditEmailActivity);
        // The To field shows the chosen colleague's name followed by a semicolon.
        assertTrue(host.shows("李雷;"));

        host.type("#et_mail_subject", "周计划");
        host.tap("#nav_imagebutton_right");
        // The last send body must hold exactly one address in "to", and it must be the one picked.
        JSONObject sent = new JSONObject(server.lastBody("action/mail/sendMail.do"));
        assertEquals(1, sent.getJSONArray("to").length());
        assertTrue(sent.getJSONArray("to").getString(0).contains("lilei@example.com"));
    }

    @Test
    public void colleagueWithoutAnAddressIsNotOfferedAndAnEmptyKeywordIsRefused() throws Exception {
        openSearchFromCompose();
        // Submitting with nothing typed gives exactly one toast asking for a keyword.
        host.submit("#mSearchEditView");
        assertEquals("[请输入搜索关键字]", host.takeToasts().toString());

        host.type("#mSearchEditView", "韩梅梅");
        // 韩梅梅 is in the synced address book but has no email, so the search shows the empty
        // message.
        assertTrue(host.runUntil(() -> host.shows("没有找到相关邮件"), 5000));

        host.type("#mSearchEditView", "li");
        assertTrue(host.runUntil(() -> host.shows("liming@example.com") && host.shows("lilei@example.com"), 5000));
        // The empty message left by the previous keyword must be gone once results appear.
        assertFalse(host.shows("没有找到相关邮件"));
    }

    @Test
    public void savedContactsAreOfferedOnceAfterTheContactsRequestFailsAgain() throws Exception {
        openSearchFromCompose();
        // From here on, the personal contacts request fails with a server message. The mailbox
        // seeding had answered it earlier with one contact, 李雷.
        server.refuse("action/personalcontact/getAllPersonalContacts.do", "{}", "服务器繁忙");
        MailContactCache.getInstance().refresh();
        host.settle();
        // The second refresh makes the failing request run a second time, each refresh followed by
        // settle().
        MailContactCache.getInstance().refresh();
        host.settle();
        // Exactly one contact matches "lilei": the saved 李雷 is neither lost after the failures nor
        // listed twice.
        assertEquals(1, MailContactCache.getInstance().filterContacts("lilei").size());
    }
}
