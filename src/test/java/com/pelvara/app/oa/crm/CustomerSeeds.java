package com.pelvara.app.oa.crm;

import com.lanritor.contact.ContactManager;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;
import com.pelvara.lib.sdk.net.http.HttpManager;

/**
 * What the customer screens read from the stand-in server. An answer that carries more than a
 * page (rights beside the items), or that answers a query sent as a POST body, is a match record:
 * it holds the query the screen sends and the fields the server answers with.
 */
final class CustomerSeeds {

    /** The signed-in user (1001) and two colleagues (1002, 1003), as the address book sync answers them. */
    static final String ADDRESS_BOOK = "\"items\":["
            + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\"},"
            + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"},"
            + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\",\"mobile\":\"13800000003\"}]";

    /** Creating a customer is allowed; the form has no custom fields and no field rules. */
    static final String CREATE_PRE = "{\"isCreateCustomer\":1,\"customFieldView\":[],\"fieldRule\":{\"items\":\"[]\"}}";

    /** Creating a contact is allowed; the form has no custom fields and no field rules. */
    static final String CONTACT_PRE = "{\"isCreate\":1,\"customFieldView\":\"[]\",\"fieldRule\":{\"items\":\"[]\"}}";

    private CustomerSeeds() {
    }

    /** A match record for a GET: the query fields (and the device id every request carries), then the answer. */
    static void answerGet(StandInServer server, String path, String query, String answer) {
        String imei = HttpManager.getServerConfig().getUdid();
        String fields = query.isEmpty() ? "" : query + ",";
        server.seed("{\"match\":{\"" + path + "\":[{\"imei\":\"" + imei + "\"," + fields + answer + "}]}}");
    }

    /** A match record for a POST: the body's fields, then the answer's. */
    static void answerPost(StandInServer server, String path, String body, String answer) {
        server.seed("{\"match\":{\"" + path + "\":[{" + body + "," + answer + "}]}}");
    }

    /** One customer the signed-in user may see, edit and follow up, as its detail answers it. */
    static void customer(StandInServer server, long id, String name) {
        server.set("customer/" + id, "{\"item\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"owner\":1001,"
                + "\"contactCount\":1,\"customerScore\":87.9,\"ownerInfo\":{\"id\":1001,\"fullname\":\"王芳\"}},"
                + "\"operations\":[\"CUSTOMER_ACCESS\",\"CUSTOMER_EDIT\",\"COMMENT_ACCESS\"]}");
    }

    /**
     * Fills the app's address book the way a contacts push does (a sync with the server), and waits
     * until the app holds the contacts.
     */
    static void addressBook(AppHost host, StandInServer server) {
        answerPost(server, "addressbook/sync/v2", "\"updatedAt\":\"0\"", ADDRESS_BOOK);
        ContactManager.getInstance().syncAddressBook();
        for (int i = 0; i < 100 && !ContactManager.getInstance().hasContacts(); i++) {
            host.settle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs in, fills the address book and opens the CRM home on its main tab. */
    static void openCrmTab(AppHost host, StandInServer server) {
        host.signIn();
        addressBook(host, server);
        host.openLink("qywzk://main");
        host.tap("#tab_crm");
    }
}
