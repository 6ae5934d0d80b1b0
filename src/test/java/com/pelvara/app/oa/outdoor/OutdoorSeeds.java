package com.pelvara.app.oa.outdoor;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

/**
 * What the server holds for the field-work jobs: the company's address book (the signed-in user
 * 1001 王芳 and her colleague 1002 李雷, to report a visit to).
 */
final class OutdoorSeeds {

    static final long ME = 1001;
    static final long LILEI = 1002;

    private OutdoorSeeds() {
    }

    /** The device stands at a place: its position, and the street its geocoder names there. */
    static void deviceAt(AppHost host, double latitude, double longitude, String street) {
        KnownAddress.street = street;
        host.setLocation(latitude, longitude);
    }

    /** The user's saved defaults for a visit: reported to a colleague. */
    static void visitsReportedTo(StandInServer server, long colleague) {
        server.add("default", "{\"workType\":106,\"reportTo\":[" + colleague + "]}");
    }

    /** Signs in and enters the main screen, which syncs the address book. */
    static void enterApp(AppHost host, StandInServer server) {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"销售部\",\"parentId\":3001,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"root\":true,\"roles\":[1]},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"}]}");
        host.signIn();
        host.openLink("qywzk://main");
        if (!host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(LILEI)), 15000)) {
            throw new AssertionError("no address book");
        }
    }
}
