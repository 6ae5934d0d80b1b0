/*
 * Checks the CRM home's links into its full customer lists. Each test seeds a list reply, opens
 * the CRM tab through CustomerSeeds, and taps a tile or a "more" link. It then checks the screen
 * and title reached, an item only the full list shows, and the scope and filters in the posted
 * body. fourCustomers builds the four-item replies that tell the home's three-item preview apart
 * from the full list.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.PlatformCustomerAmountListActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerFallActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerInsightListActivity;
import com.pelvara.app.oa.crm.activity.PlatformTourcListActivity;
import com.pelvara.app.oa.crm.activity.UnFollowCustomerListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The CRM home's lists of the user's scope: the customers without a deal (its count tile) newest
 * first, all customers not followed up in the last seven days (its "more"), the customers that
 * fell back for want of a follow-up, those at an insight stage (its tile, with the insight
 * package), and the focus customers.
 */
public class PlatformListTest extends AppTest {

    @Test
    public void undealTileListsTheScopesCustomersNewestFirst() throws Exception {
        // The list reply is set up for the first page, offset 0.
        server.answer("crm/customer/feed/platform/statistics/UNDEAL", "{\"offset\":0}",
                "{\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\"},{\"id\":6,\"name\":\"蓝海机械\"}]}");
        CustomerSeeds.openCrmTab(host, server);
        host.tap("#layout_customer_unapproved_count");

        assertTrue(host.current() instanceof PlatformCustomerAmountListActivity);
        assertTrue(host.shows("未成单客户"));
        assertTrue(host.shows("蓝海机械"));
        JSONObject body = new JSONObject(server.lastBody("crm/customer/feed/platform/statistics/UNDEAL"));
        // The scope array must start with 1001, the same id the seeded records use as owner.
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
        assertEquals("createdAt", body.getString("orderField"));
        assertEquals("DESC", body.getString("orderDirection"));
    }

    /** Four customers (one more than the home previews), named prefix1 to prefix4. */
    private static String fourCustomers(String prefix) {
        StringBuilder customers = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // The id is the text "8" followed by the loop index, giving ids 81 to 84. A comma goes
            // before every object but the first, which keeps the array valid.
            customers.append(i > 1 ? "," : "").append("{\"id\":8").append(i).append(",\"name\":\"").append(prefix).append(i).append("\"}");
        }
        return "[" + customers + "]";
    }

    @Test
    public void unfollowedMoreListsAllOfTheWeek() throws Exception {
        server.answer("crm/platform/feed/customer/followed/un", "{\"offset\":0}", "{\"items\":" + fourCustomers("久未跟进") + "}");
        CustomerSeeds.openCrmTab(host, server);
        host.tap("#tv_unfollowed_customer_more");

        assertTrue(host.current() instanceof UnFollowCustomerListActivity);
        // The fourth customer shows, so the full list is not cut at the home's preview size.
        assertTrue(host.shows("久未跟进4"));
        JSONObject body = new JSONObject(server.lastBody("crm/platform/feed/customer/followed/un"));
        // The unfollowed window is posted as days = 7.
        assertEquals(7, body.getInt("days"));
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
    }

    @Test
    public void fallenBackWithoutFollowUpMoreListsThemAll() throws Exception {
        server.answer("crm/customer/feed/platform/retention/fall/COMMENT", "{\"offset\":0}",
                "{\"items\":" + fourCustomers("掉保客户") + "}");
        CustomerSeeds.openCrmTab(host, server);
        // Before the "more" tap the fourth customer must be absent, which proves the home previews
        // only part of the list.
        assertFalse(host.shows("掉保客户4"));
        host.tap("#tv_fall_comment_customer_more");

        assertTrue(host.current() instanceof PlatformCustomerFallActivity);
        assertEquals("未跟进掉保", host.current().getTitle().toString());
        assertTrue(host.shows("掉保客户4"));
        assertEquals(1001, new JSONObject(server.lastBody("crm/customer/feed/platform/retention/fall/COMMENT"))
                .getJSONArray("scope").getLong(0));
    }

    @Test
    public void insightStageTileListsItsCustomers() {
        // The package reply with data 1 is seeded for the insight sections this test and the next
        // one use.
        server.set("crm/package/tourc", "{\"data\":1}");
        server.answer("crm/platform/stats/tourc/customer", "{}", "{\"items\":[{\"name\":\"STAGE1\",\"value\":\"25\"}]}");
        server.answer("crm/customer/feed/platform/statistics/STAGE1", "{\"offset\":0}",
                "{\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\"}]}");
        CustomerSeeds.openCrmTab(host, server);
        // The stage value "25" from the stats reply is shown with a percent sign, giving "25%".
        assertEquals("25%", ((TextView) host.find("#tv_customer_insight_stage1")).getText().toString());
        host.tap("#layout_customer_insight_stage1");

        assertTrue(host.current() instanceof PlatformCustomerInsightListActivity);
        assertEquals("初步接触", host.current().getTitle().toString());
        assertTrue(host.shows("星河贸易有限公司"));
    }

    @Test
    public void focusCustomersMoreListsThemAll() {
        server.set("crm/package/tourc", "{\"data\":1}");
        // The top-k reply is the bare array, not wrapped in an items object.
        server.set("api/tourc/topk", fourCustomers("重点客户"));
        CustomerSeeds.openCrmTab(host, server);
        assertTrue(host.shows("重点客户3"));
        // The home shows customers 1 to 3 but not 4.
        assertFalse(host.shows("重点客户4"));
        host.tap("#tv_focus_customer_more");

        assertTrue(host.current() instanceof PlatformTourcListActivity);
        assertEquals("重点关注", host.current().getTitle().toString());
        assertTrue(host.shows("重点客户4"));
        // get(1) reads the second recorded top-k request, the one after the home's own. Its
        // user_id query parameter must be "1001".
        assertEquals("1001", server.received("api/tourc/topk").get(1).query.get("user_id"));
    }
}
