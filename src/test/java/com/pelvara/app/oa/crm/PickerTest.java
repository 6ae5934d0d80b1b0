/*
 * Checks each link-picker round trip. A create form opens a select screen, the pick comes back and
 * shows on the form, and saving posts its id. Tests seed the form's pre-create reply and the
 * picker's list, then read the saved body from the create path.
 */
package com.pelvara.app.oa.crm;

import android.content.Intent;

import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CustomerContractsListActivity;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;
import com.pelvara.app.oa.crm.activity.SelectOpportunityActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Picking what a CRM record links to: a new contact's customer from the customers the user is
 * responsible for, a new contract's opportunity from its customer's opportunities, a new
 * customer's existing contacts from the contacts without a customer.
 */
public class PickerTest extends AppTest {

    @Test
    public void contactTakesThePickedCustomer() throws Exception {
        host.signIn();
        server.set("crm/contact/create/pre", CustomerSeeds.CONTACT_PRE);
        // The picker's list reply is set up for the OWNED category, matching the customers the
        // user is responsible for.
        server.answer("customer/web/filter/my", "{\"category\":\"OWNED\"}",
                "{\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\",\"owner\":1001}]}");
        host.openLink("qywzk://crm/contact/create");
        host.type("#et_hint", "周芷若");
        host.tap("所属客户");
        assertTrue(host.current() instanceof SelectCustomerActivity);
        host.tap("星河贸易有限公司");
        // 确定 returns the pick to the form, which must show the customer's name before it is saved.
        host.tap("确定");

        assertTrue(host.current() instanceof CrmContactActivity);
        assertTrue(host.shows("星河贸易有限公司"));
        host.tap("保存");
        JSONObject contact = new JSONObject(server.lastBody("contact/create"));
        assertEquals("周芷若", contact.getString("name"));
        // The id 5 comes only from the picked list item; nothing typed carries it.
        assertEquals(5, contact.getLong("customerId"));
    }

    @Test
    public void contractTakesAnOpportunityOfItsCustomer() throws Exception {
        host.signIn();
        server.set("crm/contract/create/pre", DealsSeeds.CONTRACT_PRE);
        // The customer's contract list is seeded with CONTRACT_CREATE among its operations, and
        // the #fab button then opens the new-contract form from it.
        server.answer("contract/feed/customer/88", "{}", "{\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_CREATE\"],\"items\":[]}");
        server.answer("opportunity/feed/customer/88", "{}", "{\"operations\":[\"OPPORTUNITY_ACCESS\"],"
                + "\"items\":[{\"id\":5,\"name\":\"年度采购\",\"customerId\":88,\"customerName\":\"星河贸易\"}]}");
        // The customer in the intent supplies id 88, which the opportunity feed path and the saved
        // customerId both use.
        host.start(new Intent(host.app(), CustomerContractsListActivity.class).putExtra("customer", DealsSeeds.customer()));
        host.tap("#fab");
        host.type("#et_hint 1", "维保合同");
        host.tap("#et_opportunity");
        assertTrue(host.current() instanceof SelectOpportunityActivity);
        host.tap("年度采购");
        host.tap("确定");

        assertTrue(host.current() instanceof CrmContractActivity);
        assertTrue(host.shows("年度采购"));
        host.tap("保存");
        JSONObject contract = new JSONObject(server.lastBody("contract/create"));
        assertEquals(5, contract.getLong("opportunityId"));
        // Both ids must be posted: the picked opportunity's 5 and the customer's 88.
        assertEquals(88, contract.getLong("customerId"));
    }

    @Test
    public void customerTakesThePickedExistingContact() throws Exception {
        host.signIn();
        server.set("customer/create/pre", CustomerSeeds.CREATE_PRE);
        // The contact list reply is set up for a name-ordered query.
        server.answer("contact/filter/my", "{\"orderField\":\"name\"}",
                "{\"items\":[{\"id\":31,\"name\":\"赵敏\",\"phone\":\"13900000031\"}]}");
        host.openLink("qywzk://crm/customer/create");
        host.type("#et_hint", "星河贸易有限公司");
        host.tap("关联已有联系人");
        assertTrue(host.current() instanceof SelectContactActivity);
        host.tap("赵敏");
        host.tap("确定");

        assertTrue(host.current() instanceof CrmCustomerActivity);
        assertTrue(host.shows("赵敏"));
        host.tap("保存");
        JSONObject customer = new JSONObject(server.lastBody("customer/create"));
        // Picked contacts are posted as the ownedContacts id array, and the single pick lands at
        // index 0.
        assertEquals(31, customer.getJSONArray("ownedContacts").getLong(0));
    }
}
