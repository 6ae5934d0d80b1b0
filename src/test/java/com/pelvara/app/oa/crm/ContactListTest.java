package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmContactListActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contact list, opened from the CRM home: it asks for all the user's contacts, and a name typed
 * in the filter panel narrows the query.
 */
public class ContactListTest extends AppTest {

    @Test
    public void contactsFilteredByName() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm");
        host.tap("#btn_contact");
        assertTrue(host.current() instanceof CrmContactListActivity);
        JSONObject query = new JSONObject(server.lastBody("contact/filter/my"));
        assertEquals("ALL", query.getString("type"));
        assertEquals(0, query.getInt("offset"));

        host.tap("#btn_filter");
        host.tap("联系人姓名");
        assertTrue(host.current() instanceof CrmUpdateActivity);
        host.type("#et_content", "赵");
        host.tap("确定");
        host.tap("确定");

        query = new JSONObject(server.lastBody("contact/filter/my"));
        assertEquals("赵", query.getJSONObject("items").getString("name"));
        assertTrue(host.shows("暂无联系人"));
    }
}
