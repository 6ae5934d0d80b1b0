/*
 * Each test seeds the customer dictionaries, customer 5 and its editable view. It opens the CRM
 * home link and then the detail, and taps its details entry to reach CrmCustomerActivity. Fields
 * are changed through CrmUpdateActivity or CrmDictsActivity. The tests then read the update body
 * the server received, or confirm none was sent.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Editing a customer's information, opened from its detail: one field typed on its own editor is
 * saved at once, a dictionary value picked from its list is saved at once; an emptied required
 * field is refused and nothing is sent.
 */
public class CustomerEditTest extends AppTest {

    private void openCustomerInfo() {
        host.signIn();
        // Status has two entries, id 1 (the default) and id 3, the one picked later. Category and
        // level are empty lists.
        server.set("customer/dict", "{\"version\":1,\"statusDefault\":1,"
                + "\"status\":[{\"id\":1,\"name\":\"初访\"},{\"id\":3,\"name\":\"已签约\"}],"
                + "\"source\":[{\"id\":1,\"name\":\"电话营销\"}],\"category\":[],\"level\":[]}");
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // CUSTOMER_EDIT in operations is what lets fields be tapped into their editors.
        server.set("customer/5/view", "{\"operations\":[\"CUSTOMER_ACCESS\",\"CUSTOMER_EDIT\"],\"item\":{\"id\":5,"
                + "\"name\":\"星河贸易有限公司\",\"status\":1,\"phone\":\"021-55550000\"}}");
        host.openLink("qywzk://crm");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("详情");
        assertTrue(host.current() instanceof CrmCustomerActivity);
    }

    @Test
    public void fieldTypedOnItsEditorIsSaved() throws Exception {
        openCustomerInfo();
        host.tap("#et_phone");
        assertTrue(host.current() instanceof CrmUpdateActivity);
        host.type("#et_content", "021-66660000");
        host.tap("确定");

        JSONObject update = new JSONObject(server.lastBody("customer/5/update"));
        assertEquals("021-66660000", update.getString("phone"));
        // The update carries the whole customer, so the unchanged name travels with the new phone.
        assertEquals("星河贸易有限公司", update.getString("name"));
        assertTrue(host.current() instanceof CrmCustomerActivity);
        assertTrue(host.shows("021-66660000"));
    }

    @Test
    public void dictionaryValuePickedIsSaved() throws Exception {
        openCustomerInfo();
        host.tap("#item_status");
        assertTrue(host.current() instanceof CrmDictsActivity);
        // Picking an entry saves at once, with no confirm step. Its id 3 is sent as status, and
        // the info screen then shows its name.
        host.tap("已签约");

        assertEquals(3, new JSONObject(server.lastBody("customer/5/update")).getInt("status"));
        assertTrue(host.current() instanceof CrmCustomerActivity);
        assertTrue(host.shows("已签约"));
    }

    @Test
    public void emptiedRequiredFieldIsRefused() {
        openCustomerInfo();
        host.tap("#et_name");
        // Typing an empty string clears the name. The editor must stay open with the toast and
        // send nothing.
        host.type("#et_content", "");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("客户名称不能为空"));
        assertTrue(host.current() instanceof CrmUpdateActivity);
        assertNull(server.lastBody("customer/5/update"));
    }
}
