/*
 * Seeds the stats answers and opens the CRM tab through CustomerSeeds.openCrmTab. The first test
 * reads the count tiles and the scope of the stats request. The second expands the more panel,
 * opens data analysis and checks the scope that screen's statistics request sends.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.CrmStatisticsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The CRM home, opened from its main tab: it asks for the customer counts of the signed-in user's
 * scope and shows them on its tiles; its "more" panel opens the data analysis.
 */
public class CustomerHomeTest extends AppTest {

    @Test
    public void homeTabShowsTheCountsOfTheUsersScope() throws Exception {
        // Answered only for scope [1001]. The counts come back as strings and are shown as sent.
        CustomerSeeds.answerPost(server, "crm/platform/stats/customer", "\"scope\":[1001]",
                "\"ownedUnDeal\":\"12\",\"retention\":\"50\",\"ownedDeal\":\"3\",\"joint\":\"2\"");
        CustomerSeeds.openCrmTab(host, server);

        // The message is the current activity's class name, so a failure shows which screen was
        // open instead of the home.
        assertTrue(host.current().getClass().getName(), host.find("#tv_customer_unapproved_count") != null);
        // ownedUnDeal fills the unapproved tile, ownedDeal the approved one and retention its own
        // tile; joint is not checked.
        assertEquals("12", ((TextView) host.find("#tv_customer_unapproved_count")).getText().toString());
        assertEquals("3", ((TextView) host.find("#tv_customer_approved_count")).getText().toString());
        assertEquals("50", ((TextView) host.find("#tv_customer_retention_count")).getText().toString());
        assertEquals(1001, new JSONObject(server.lastBody("crm/platform/stats/customer")).getJSONArray("scope").getLong(0));
    }

    @Test
    public void morePanelOpensTheDataAnalysis() throws Exception {
        // The statistics and contract curve endpoints are answered before the tab opens.
        server.answer("customer/statics", "{}", "{\"items\":[{\"status\":1,\"name\":\"初访\",\"count\":4}]}");
        server.answer("crm/contract/statistics/amount/curve", "{}", "{\"items\":[]}");
        CustomerSeeds.openCrmTab(host, server);
        host.tap("更多");
        // 收起 appearing is how the test knows the panel has expanded before data analysis is
        // tapped.
        assertTrue(host.shows("收起"));
        host.tap("数据分析");

        assertTrue(host.current() instanceof CrmStatisticsActivity);
        assertEquals(1001, new JSONObject(server.lastBody("customer/statics")).getJSONArray("scope").getLong(0));
    }
}
