package com.pelvara.app.oa.calendar;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Seeds the calendar group's tests share: the company's address book with a colleague. */
public final class CalendarSeeds {

    /** 研发部 with the signed-in 王芳 (1001, its head) and 李雷 (1002). */
    public static final String ADDRESS_BOOK = "{\"updatedAt\":\"1\",\"items\":["
            + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
            + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"root\":true},"
            + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"}]}";

    private CalendarSeeds() {
    }

    /** Signs in and opens the main screen, which syncs the address book (release ContactManager after the test). */
    public static void enterWithColleagues(AppHost host, StandInServer server) {
        server.answer("addressbook/sync/v2", "{}", ADDRESS_BOOK);
        host.signIn();
        host.openLink("qywzk://main");
        assertTrue(host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(1002L)), 15000));
    }
}
