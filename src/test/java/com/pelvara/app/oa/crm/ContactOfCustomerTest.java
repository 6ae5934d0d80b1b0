/*
 * Tests run on the AppTest host against a fake server. Each test seeds customer 5 and its contact
 * feed, opens the customer detail by link and taps its contacts row. It then drives the contact
 * screens by view id or visible text. The checks read the request bodies the server recorded, the
 * toasts and the activity in front. openContacts registers every response before opening the link,
 * so each answer is in place when a screen asks for it.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A customer's contacts, opened from its detail: they are listed, a new one created there belongs
 * to the customer, a field of one is edited on its own editor; without the right to see them the screen says whom to ask and offers
 * no adding.
 */
public class ContactOfCustomerTest extends AppTest {

    /**
     * answer is the feed's JSON body without its outer braces. answerGet pairs it with the query
     * customerId 5, offset 0, limit 20, so only the first page of 20 is served. The create
     * pre-request is seeded as well, so the new-contact form can open.
     */
    private void openContacts(String answer) {
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        server.set("crm/contact/create/pre", CustomerSeeds.CONTACT_PRE);
        CustomerSeeds.answerGet(server, "contact/feed/customer/5", "\"customerId\":\"5\",\"offset\":\"0\",\"limit\":\"20\"", answer);
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#ll_customer_contacts");
        // Guard: every test after this assumes the contacts list, not the customer detail, is in
        // front.
        assertTrue(host.current() instanceof ShowSpecialContactActivity);
    }

    @Test
    public void contactCreatedForTheCustomer() throws Exception {
        // CONTACT_CREATE in operations is what lets #fab offer a new contact. With no operations,
        // as in contactsWithoutAccessSayWhomToAsk, the button is gone.
        openContacts("\"items\":[{\"id\":31,\"name\":\"赵敏\",\"phone\":\"13900000031\",\"title\":\"采购经理\","
                + "\"customerId\":5}],\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_CREATE\"]");
        assertTrue(host.shows("赵敏"));
        host.tap("#fab");
        host.tap("新建联系人");
        assertTrue(host.current() instanceof CrmContactActivity);
        // The form's hint fields are addressed by order: #et_hint is the first field (the name)
        // and "#et_hint 2" the second (the phone).
        host.type("#et_hint", "周芷若");
        host.type("#et_hint 2", "13900000032");
        host.tap("保存");

        // customerId 5 is never typed; it can only come from the customer whose list opened the
        // form.
        JSONObject contact = new JSONObject(server.lastBody("contact/create"));
        assertEquals("周芷若", contact.getString("name"));
        assertEquals("13900000032", contact.getString("phone"));
        assertEquals(5, contact.getLong("customerId"));
        assertTrue(host.takeToasts().contains("创建联系人成功"));
        // Success must also close the form, not just send it.
        assertFalse(host.current() instanceof CrmContactActivity);
    }

    @Test
    public void contactsFieldEditedOnItsEditor() throws Exception {
        openContacts("\"items\":[{\"id\":31,\"name\":\"赵敏\",\"phone\":\"13900000031\",\"title\":\"采购经理\","
                + "\"customerId\":5}],\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_CREATE\"]");
        // The view response grants CONTACT_EDIT and carries the customer's name. The editor is
        // expected to show that name.
        server.set("crm/contact/31/view", "{\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_EDIT\"],\"item\":{\"id\":31,"
                + "\"name\":\"赵敏\",\"phone\":\"13900000031\",\"title\":\"采购经理\",\"customerId\":5,"
                + "\"customerName\":\"星河贸易有限公司\"}}");
        host.tap("赵敏");
        assertTrue(host.current() instanceof CrmContactActivity);
        assertTrue(host.shows("星河贸易有限公司"));
        // Tapping a field opens its own editor with #et_content. Confirming saves that one field,
        // but the body carries the others too, so name is checked to be unchanged.
        host.tap("#et_title");
        host.type("#et_content", "采购总监");
        host.tap("确定");

        JSONObject contact = new JSONObject(server.lastBody("contact/31/update"));
        assertEquals("采购总监", contact.getString("title"));
        assertEquals("赵敏", contact.getString("name"));
        assertTrue(host.takeToasts().contains("修改联系人成功"));
    }

    @Test
    public void contactKeptWhenTheServerRefusesItsRemoval() throws Exception {
        // Only CONTACT_DELETE is granted here, which is what lets a long-press offer removal.
        openContacts("\"items\":[{\"id\":31,\"name\":\"赵敏\",\"phone\":\"13900000031\",\"title\":\"采购经理\","
                + "\"customerId\":5}],\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_DELETE\"]");
        server.set("crm/contact/31/view", "{\"operations\":[\"CONTACT_ACCESS\"],\"item\":{\"id\":31,\"name\":\"赵敏\","
                + "\"phone\":\"13900000031\",\"customerId\":5}}");
        // Removal goes through customer/contacts/update rather than a delete call. refuse makes
        // that call fail with the given message, which must appear as a toast while the list keeps
        // the contact.
        server.refuse("customer/contacts/update", "{}", "删除失败");
        host.longTap("赵敏");
        host.tap("确定删除联系人");

        assertTrue(host.takeToasts().contains("删除失败"));
        assertTrue(host.shows("赵敏"));
        // After the refused removal, the row still opens its contact screen.
        host.tap("赵敏");
        assertTrue(host.current() instanceof CrmContactActivity);
    }

    @Test
    public void contactsOfPagesNotLoadedStayWhenOneIsRemoved() throws Exception {
        // 21 contacts with ids 101 to 121, one more than a page of 20.
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 21; i++) {
            items.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"name\":\"联系人")
                    .append(i).append("\",\"customerId\":5}");
        }
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // The whole list comes back in one response of 21 items, with delete allowed.
        server.set("contact/feed/customer/5", "{\"items\":[" + items + "],\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_DELETE\"]}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#ll_customer_contacts");
        host.longTap("联系人1");
        host.tap("确定删除联系人");

        // Removal sends the ids that remain as contactIds. Dropping 101 from 101..121 leaves 20
        // ids, 102 to 121, so item 21 stays even though it lies past the first 20.
        JSONArray ids = new JSONObject(server.lastBody("customer/contacts/update")).getJSONArray("contactIds");
        assertEquals(20, ids.length());
        assertEquals(102, ids.getLong(0));
        assertEquals(121, ids.getLong(19));
    }

    @Test
    public void contactsWithoutAccessSayWhomToAsk() {
        // With no operations, the name in the expected hint cannot come from this empty feed, only
        // from data seeded earlier in openContacts.
        openContacts("\"items\":[],\"operations\":[]");

        assertTrue(host.shows("您无权查看和编辑这个客户的联系人信息"));
        assertTrue(host.shows("请联系客户的负责人王芳授权"));
        // host.shows also takes a view id; here it checks that the add button is absent.
        assertFalse(host.shows("#fab"));
    }
}
