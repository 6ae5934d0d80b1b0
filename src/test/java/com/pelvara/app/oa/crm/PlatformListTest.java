package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.PlatformCustomerAmountListActivity;
import com.pelvara.app.oa.crm.activity.UnFollowCustomerListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The CRM home's lists of the user's scope: the customers without a deal (its count tile) newest
 * first, and all customers not followed up in the last seven days (its "more").
 */
public class PlatformListTest extends AppTest {

    private void openHome() {
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        host.openLink("qywzk://main");
        host.tap("#tab_crm");
    }

    @Test
    public void undealTileListsTheScopesCustomersNewestFirst() throws Exception {
        server.answer("crm/customer/feed/platform/statistics/UNDEAL", "{\"offset\":0}",
                "{\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\"},{\"id\":6,\"name\":\"蓝海机械\"}]}");
        openHome();
        host.tap("#layout_customer_unapproved_count");

        assertTrue(host.current() instanceof PlatformCustomerAmountListActivity);
        assertTrue(host.shows("未成单客户"));
        assertTrue(host.shows("蓝海机械"));
        JSONObject body = new JSONObject(server.lastBody("crm/customer/feed/platform/statistics/UNDEAL"));
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
        assertEquals("createdAt", body.getString("orderField"));
        assertEquals("DESC", body.getString("orderDirection"));
    }

    @Test
    public void unfollowedMoreListsAllOfTheWeek() throws Exception {
        StringBuilder customers = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            customers.append(i > 1 ? "," : "").append("{\"id\":8").append(i).append(",\"name\":\"久未跟进").append(i).append("\"}");
        }
        server.answer("crm/platform/feed/customer/followed/un", "{\"offset\":0}", "{\"items\":[" + customers + "]}");
        openHome();
        host.tap("#tv_unfollowed_customer_more");

        assertTrue(host.current() instanceof UnFollowCustomerListActivity);
        assertTrue(host.shows("久未跟进4"));
        JSONObject body = new JSONObject(server.lastBody("crm/platform/feed/customer/followed/un"));
        assertEquals(7, body.getInt("days"));
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
    }
}
