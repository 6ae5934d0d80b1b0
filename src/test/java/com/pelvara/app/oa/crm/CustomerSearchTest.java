package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CustomerSearchActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Searching customers from the customer list's search: the typed name reaches the server as the
 * query over all the user's customers, sorted by name; nothing found says so.
 */
public class CustomerSearchTest extends AppTest {

    @Test
    public void typedNameIsSearchedAmongTheUsersCustomers() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/customer");
        host.tap("搜索客户");
        assertTrue(host.current() instanceof CustomerSearchActivity);
        host.type("#et_search", "星河");

        JSONObject query = new JSONObject(server.lastBody("customer/web/filter/my"));
        assertEquals("星河", query.getString("item"));
        assertEquals("ALL", query.getString("category"));
        assertEquals("name", query.getString("orderField"));
        assertEquals("ASC", query.getString("orderDirection"));
        assertTrue(host.shows("没有搜索到相关客户"));
    }
}
